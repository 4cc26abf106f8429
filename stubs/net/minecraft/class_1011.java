// Stand-in for the game class class_1011 (client/texture/NativeImage): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/texture/NativeImage */
public class class_1011 implements AutoCloseable {
    public class_1011() {  }
    public class_1011(int a0, int a1, boolean a2) {  }
    public class_1011(class_1011.class_1012 a0, int a1, int a2, boolean a3) {  }
    public void method_4305(int a0, int a1, int a2) { }  // setColor
    public int method_4307() { return 0; }  // getWidth
    public static class_1011 method_4310(class_1011.class_1012 f, java.io.InputStream in) throws java.io.IOException { return new class_1011(); }  // read  // read
    public int method_4315(int a0, int a1) { return 0; }  // getColor
    public int method_4323() { return 0; }  // getHeight
    public void method_22619(int a0, int a1, int a2, int a3, int a4, int a5, int a6, boolean a7, boolean a8, boolean a9, boolean a10) { }  // upload
    public void close() { }
    /** client/texture/NativeImage.Format */
    public enum class_1012 {
        field_4997;
    }
}
