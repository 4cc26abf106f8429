// Stand-in for the game class class_308 (client/render/DiffuseLighting): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/DiffuseLighting */
public class class_308 {
    public class_308() {  }
    public static void method_24211() { }  // enableGuiDepthLighting
    public static void method_27869() { }  // disableForLevel
}
