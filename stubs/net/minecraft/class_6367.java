// Stand-in for the game class class_6367 (client/gl/SimpleFramebuffer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gl/SimpleFramebuffer */
public class class_6367 extends class_276 {
    public class_6367() {  }
    public class_6367(int a0, int a1, boolean a2, boolean a3) {  }
}
