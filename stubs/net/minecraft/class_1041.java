// Stand-in for the game class class_1041 (client/util/Window): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/util/Window */
public class class_1041 {
    public class_1041() {  }
    public int method_4480() { return 0; }  // getWidth
    public int method_4489() { return 0; }  // getFramebufferWidth
    public long method_4490() { return 0; }  // getHandle
    public double method_4495() { return 0; }  // getScaleFactor
    public int method_4506() { return 0; }  // getFramebufferHeight
    public int method_4507() { return 0; }  // getHeight
}
