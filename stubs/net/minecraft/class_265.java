// Stand-in for the game class class_265 (util/shape/VoxelShape): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/shape/VoxelShape */
public class class_265 {
    /** Host side: the shape's boxes, in block-local coordinates (a full block is 0..1 on each axis). */
    private final java.util.List<class_238> boxes;
    /** Host side: the empty shape and the full block. */
    public static final class_265 EMPTY_FOR_HOST = new class_265(), FULL_FOR_HOST = new class_265(new class_238(0, 0, 0, 1, 1, 1));
    public class_265(class_238... b) { boxes = java.util.List.of(b); }
    public java.util.List<class_238> method_1090() { return new java.util.ArrayList<>(boxes); }  // getBoundingBoxes
    public double method_1091(class_2350.class_2351 a) { double m = Double.POSITIVE_INFINITY; for (class_238 b : boxes) m = Math.min(m, a == class_2350.class_2351.field_11048 ? b.field_1323 : a == class_2350.class_2351.field_11052 ? b.field_1322 : b.field_1321); return m; }  // getMin
    public class_3965 method_1092(class_243 a0, class_243 a1, class_2338 a2) { return null; }  // raycast
    public class_265 method_1096(double x, double y, double z) { return new class_265(boxes.stream().map(b -> b.method_989(x, y, z)).toArray(class_238[]::new)); }  // offset
    public double method_1105(class_2350.class_2351 a) { double m = Double.NEGATIVE_INFINITY; for (class_238 b : boxes) m = Math.max(m, a == class_2350.class_2351.field_11048 ? b.field_1320 : a == class_2350.class_2351.field_11052 ? b.field_1325 : b.field_1324); return m; }  // getMax
    public boolean method_1110() { return boxes.isEmpty(); }  // isEmpty
}
