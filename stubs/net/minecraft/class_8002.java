// Stand-in for the game class class_8002 (client/gui/tooltip/TooltipBackgroundRenderer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gui/tooltip/TooltipBackgroundRenderer */
public class class_8002 {
    public class_8002() {  }
    public static void method_47946(class_332 a0, int a1, int a2, int a3, int a4, int a5) { }  // render
}
