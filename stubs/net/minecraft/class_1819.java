// Stand-in for the game class class_1819 (item/ShieldItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ShieldItem */
public class class_1819 extends class_1792 implements class_5151 {
    public class_1819() {  }
}
