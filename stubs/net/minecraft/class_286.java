// Stand-in for the game class class_286 (client/render/BufferRenderer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/BufferRenderer */
public class class_286 {
    public class_286() {  }
    public static void method_43433(class_9801 a0) { }  // drawWithGlobalProgram
}
