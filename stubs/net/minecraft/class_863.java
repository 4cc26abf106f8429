// Stand-in for the game class class_863 (client/render/debug/DebugRenderer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/debug/DebugRenderer */
public class class_863 {
    public class_863() {  }
    public static void method_23102(class_4587 a0, class_4597 a1, class_238 a2, float a3, float a4, float a5, float a6) { }  // drawBox
    public static void method_23105(class_4587 a0, class_4597 a1, java.lang.String a2, double a3, double a4, double a5, int a6) { }  // drawString
    public static void method_23106(class_4587 a0, class_4597 a1, java.lang.String a2, double a3, double a4, double a5, int a6, float a7) { }  // drawString
}
