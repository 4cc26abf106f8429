// Stand-in for the game class class_327 (client/font/TextRenderer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/font/TextRenderer */
public class class_327 {
    public class_327() {  }
    public int field_2000;  // fontHeight
    public int method_1727(java.lang.String a0) { return 0; }  // getWidth
    public java.util.List<class_5481> method_1728(class_5348 t, int w) { return new java.util.ArrayList<>(); }  // wrapLines
    public int method_22942(class_5481 a0, float a1, float a2, int a3, boolean a4, org.joml.Matrix4f a5, class_4597 a6, class_327.class_6415 a7, int a8, int a9) { return 0; }  // draw
    public int method_30880(class_5481 a0) { return 0; }  // getWidth
    public final int field_1738 = 9;  // fontHeight
    public final int field_2221 = 9;
    /** client/font/TextRenderer.TextLayerType */
    public enum class_6415 {
        field_33993;
    }
}
