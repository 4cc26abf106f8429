// Stand-in for the game class class_765 (client/render/LightmapTextureManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/LightmapTextureManager */
public class class_765 {
    public class_765() {  }
    public void method_3315() { }  // disable
    public void method_3316() { }  // enable
    public static int method_23687(int a0, int a1) { return 0; }  // pack
}
