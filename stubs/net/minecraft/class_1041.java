// Stand-in for the game class class_1041 (client/util/Window): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/util/Window */
public class class_1041 {
    public class_1041() {  }
    // the game's default window, 854×480, at GUI scale 2
    public int method_4480() { return 854; }  // getWidth
    public int method_4489() { return 854; }  // getFramebufferWidth
    public long method_4490() { return 0; }  // getHandle
    public double method_4495() { return 2; }  // getScaleFactor
    public int method_4506() { return 480; }  // getFramebufferHeight
    public int method_4507() { return 480; }  // getHeight
}
