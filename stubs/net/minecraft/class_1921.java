// Stand-in for the game class class_1921 (client/render/RenderLayer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/RenderLayer */
public class class_1921 extends class_4668 {
    public class_1921() {  }
    public static java.util.List<class_1921> method_22720() { return new java.util.ArrayList<>(); }  // getBlockLayers
    public int method_22722() { return 0; }  // getExpectedBufferSize
    public static class_1921 method_23577() { return null; }  // getSolid
    public static class_1921 method_23578(class_2960 a0) { return null; }  // getEntityCutoutNoCull
    public static class_1921 method_23579() { return null; }  // getCutoutMipped
    public static class_1921 method_23581() { return null; }  // getCutout
    public static class_1921 method_23583() { return null; }  // getTranslucent
    public static class_1921 method_23594() { return null; }  // getLines
    public static class_1921 method_29997() { return null; }  // getTripwire
    public static class_1921 method_49043(double a0) { return null; }  // getDebugLineStrip
    public static class_1921 method_51784() { return null; }  // getGui
}
