// Stand-in for the game class class_278 (client/gl/Uniform): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gl/Uniform */
public class class_278 {
    public class_278() {  }
    public void method_1249(float a0, float a1, float a2) { }  // set
    public void method_1251(float a0) { }  // set
    public void method_1254(float a0, float a1, float a2, float a3) { }  // setAndFlip
    public void method_1255(float a0, float a1) { }  // set
}
