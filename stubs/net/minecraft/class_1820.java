// Stand-in for the game class class_1820 (item/ShearsItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ShearsItem */
public class class_1820 extends class_1792 {
    public class_1820() {  }
}
