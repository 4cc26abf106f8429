// Stand-in for the game class class_1835 (item/TridentItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/TridentItem */
public class class_1835 extends class_1792 {
    public class_1835() {  }
}
