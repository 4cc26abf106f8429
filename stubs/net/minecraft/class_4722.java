// Stand-in for the game class class_4722 (client/render/TexturedRenderLayers): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/TexturedRenderLayers */
public class class_4722 {
    public class_4722() {  }
    public static class_1921 method_24076() { return null; }  // getEntityTranslucentCull
}
