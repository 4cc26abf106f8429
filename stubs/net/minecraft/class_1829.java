// Stand-in for the game class class_1829 (item/SwordItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/SwordItem */
public class class_1829 extends class_1831 {
    public class_1829() {  }
}
