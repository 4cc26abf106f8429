// Stand-in for the game class class_291 (client/gl/VertexBuffer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gl/VertexBuffer */
public class class_291 {
    public class_291() {  }
    public class_291(class_291.class_8555 a0) {  }
    public void method_1352(class_9801 a0) { }  // upload
    public void method_1353() { }  // bind
    public static void method_1354() { }  // unbind
    public void method_35665() { }  // draw
    public void close() { }
    /** client/gl/VertexBuffer.Usage */
    public enum class_8555 {
        field_44793;
    }
}
