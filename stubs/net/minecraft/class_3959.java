// Stand-in for the game class class_3959 (world/RaycastContext): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/RaycastContext */
public class class_3959 {
    public class_3959() {  }
    private class_243 start, end;
    private class_3959.class_3960 shape;
    public class_3959(class_243 a0, class_243 a1, class_3959.class_3960 a2, class_3959.class_242 a3, class_1297 a4) { start = a0; end = a1; shape = a2; }
    public class_3959(class_243 a0, class_243 a1, class_3959.class_3960 a2, class_3959.class_242 a3, class_3726 a4) { start = a0; end = a1; shape = a2; }
    public class_243 method_17750() { return start; }  // getStart
    public class_243 method_17747() { return end; }  // getEnd
    /** Host side: whether blocks are met by their collision shape (COLLIDER) rather than their outline. */
    public boolean colliderForHost() { return shape == class_3959.class_3960.field_17558; }
    /** world/RaycastContext.FluidHandling */
    public enum class_242 {
        field_1348;
    }
    /** world/RaycastContext.ShapeType */
    public enum class_3960 {
        field_17558, field_17559, field_23142;
    }
}
