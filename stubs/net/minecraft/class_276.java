// Stand-in for the game class class_276 (client/gl/Framebuffer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gl/Framebuffer */
public class class_276 {
    public class_276() {  }
    public int field_1476;  // fbo
    public int field_1481;  // textureHeight
    public int field_1482;  // textureWidth
    public void method_1230(boolean a0) { }  // clear
    public void method_1234(int a0, int a1, boolean a2) { }  // resize
    public void method_1235(boolean a0) { }  // beginWrite
    public void method_1236(float a0, float a1, float a2, float a3) { }  // setClearColor
    public void method_1238() { }  // delete
    public int method_30277() { return 0; }  // getColorAttachment
}
