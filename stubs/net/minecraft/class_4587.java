// Stand-in for the game class class_4587 (client/util/math/MatrixStack): only what the mod calls, for compiling and running without the game.
// A value type: a stack of position matrices (JOML's), each translate, scale and multiply applied to the top one.
package net.minecraft;

/** client/util/math/MatrixStack */
public class class_4587 {
    private final java.util.ArrayDeque<class_4587.class_4665> stack = new java.util.ArrayDeque<>(java.util.List.of(new class_4587.class_4665()));
    public class_4587() {  }
    public void method_22903() { stack.push(new class_4587.class_4665(new org.joml.Matrix4f(method_23760().matrix))); }  // push
    public void method_22904(double a0, double a1, double a2) { method_46416((float) a0, (float) a1, (float) a2); }  // translate
    public void method_22905(float a0, float a1, float a2) { method_23760().matrix.scale(a0, a1, a2); }  // scale
    public void method_22907(org.joml.Quaternionf a0) { method_23760().matrix.rotate(a0); }  // multiply
    public void method_22909() { stack.pop(); }  // pop
    public class_4587.class_4665 method_23760() { return stack.peek(); }  // peek
    public void method_46416(float a0, float a1, float a2) { method_23760().matrix.translate(a0, a1, a2); }  // translate
    /** client/util/math/MatrixStack.Entry */
    public static class class_4665 {
        private final org.joml.Matrix4f matrix;
        public class_4665() { this(new org.joml.Matrix4f()); }
        private class_4665(org.joml.Matrix4f matrix) { this.matrix = matrix; }
        public org.joml.Matrix4f method_23761() { return matrix; }  // getPositionMatrix
    }
}
