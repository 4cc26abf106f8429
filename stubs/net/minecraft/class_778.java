// Stand-in for the game class class_778 (client/render/block/BlockModelRenderer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/block/BlockModelRenderer */
public class class_778 {
    public class_778() {  }
    public void method_3367(class_4587.class_4665 a0, class_4588 a1, class_2680 a2, class_1087 a3, float a4, float a5, float a6, int a7, int a8) { }  // render
    public static void method_20544() { }  // enableBrightnessCache
    public static void method_20545() { }  // disableBrightnessCache
}
