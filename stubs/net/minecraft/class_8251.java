// Stand-in for the game class class_8251 (com/mojang/blaze3d/systems/VertexSorter): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** com/mojang/blaze3d/systems/VertexSorter */
public class class_8251 {
    public class_8251() {  }
    public static final class_8251 field_43360 = new class_8251();  // BY_DISTANCE
    public static final class_8251 field_43361 = new class_8251();  // BY_Z
    public static class_8251 method_49906(float a0, float a1, float a2) { return null; }  // byDistance
}
