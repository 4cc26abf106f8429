// Stand-in for the game class class_241 (util/math/Vec2f): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/math/Vec2f */
public class class_241 {
    public class_241() {  }
    public class_241(float x, float y) { field_1342 = y; }  // x (the pitch) is read by nobody
    public float field_1342;  // y
}
