// Stand-in for the game class class_3726 (block/ShapeContext): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/ShapeContext */
public class class_3726 {
    public class_3726() {  }
    public static class_3726 method_16194() { return null; }  // absent
    public static class_3726 method_16195(class_1297 a0) { return new class_3726(); }  // of
}
