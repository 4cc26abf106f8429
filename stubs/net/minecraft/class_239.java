// Stand-in for the game class class_239 (util/hit/HitResult): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/hit/HitResult */
public class class_239 {
    public class_239() {  }
    protected class_243 pos;
    protected class_239(class_243 p) { pos = p; }
    public class_239.class_240 method_17783() { return null; }  // getType
    public class_243 method_17784() { return pos; }  // getPos
    /** util/hit/HitResult.Type */
    public enum class_240 {
        field_1332, field_1333;
    }
}
