// Stand-in for the game class class_1766 (item/MiningToolItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/MiningToolItem */
public class class_1766 extends class_1831 {
    public class_1766() {  }
    public class_1766(class_1832 m) { super(m); }
}
