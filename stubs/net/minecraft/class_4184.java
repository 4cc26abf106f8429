// Stand-in for the game class class_4184 (client/render/Camera): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/Camera */
public class class_4184 {
    public class_4184() {  }
    public void method_19322(class_243 a0) { }  // setPos
    public void method_19325(float a0, float a1) { }  // setRotation
    public class_243 method_19326() { return null; }  // getPos
}
