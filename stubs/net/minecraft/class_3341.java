// Stand-in for the game class class_3341 (util/math/BlockBox): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/math/BlockBox */
public class class_3341 {
    public class_3341() {  }
    public class_3341(int a0, int a1, int a2, int a3, int a4, int a5) {  }
    public boolean method_14662(class_2382 a0) { return false; }  // contains
    public class_2338 method_22874() { return null; }  // getCenter
    public int method_35415() { return 0; }  // getMinX
    public int method_35416() { return 0; }  // getMinY
    public int method_35417() { return 0; }  // getMinZ
    public int method_35418() { return 0; }  // getMaxX
    public int method_35419() { return 0; }  // getMaxY
    public int method_35420() { return 0; }  // getMaxZ
}
