// Stand-in for the game class class_1764 (item/CrossbowItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/CrossbowItem */
public class class_1764 extends class_1811 {
    public class_1764() {  }
    public static boolean method_7781(class_1799 a0) { return false; }  // isCharged
}
