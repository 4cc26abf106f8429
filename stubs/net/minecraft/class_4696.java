// Stand-in for the game class class_4696 (client/render/RenderLayers): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/RenderLayers */
public class class_4696 {
    public class_4696() {  }
    public static class_1921 method_23679(class_2680 a0) { return null; }  // getBlockLayer
    public static class_1921 method_23680(class_3610 a0) { return null; }  // getFluidLayer
}
