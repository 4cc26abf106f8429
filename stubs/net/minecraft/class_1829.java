// Stand-in for the game class class_1829 (item/SwordItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/SwordItem */
public class class_1829 extends class_1831 {
    public class_1829() {  }
    /** Host side: a sword of this material. */
    public class_1829(class_1832 m) { super(m); }
}
