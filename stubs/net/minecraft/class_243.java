// Stand-in for the game class class_243 (util/math/Vec3d): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/math/Vec3d */
public class class_243 implements class_2374 {
    public static final class_243 field_1353 = new class_243(0, 0, 0);  // ZERO
    public final double field_1352, field_1351, field_1350;
    public class_243(double x, double y, double z) { field_1352 = x; field_1351 = y; field_1350 = z; }
    public class_243(org.joml.Vector3f v) { this(v.x(), v.y(), v.z()); }
    public double method_10216() { return field_1352; }
    public double method_10214() { return field_1351; }
    public double method_10215() { return field_1350; }
    public class_243 method_1019(class_243 o) { return method_1031(o.field_1352, o.field_1351, o.field_1350); }  // add
    public class_243 method_1031(double x, double y, double z) { return new class_243(field_1352 + x, field_1351 + y, field_1350 + z); }  // add
    public class_243 method_1020(class_243 o) { return method_1023(o.field_1352, o.field_1351, o.field_1350); }  // subtract
    public class_243 method_1023(double x, double y, double z) { return method_1031(-x, -y, -z); }  // subtract
    public class_243 method_1021(double f) { return method_18805(f, f, f); }  // multiply
    public class_243 method_18805(double x, double y, double z) { return new class_243(field_1352 * x, field_1351 * y, field_1350 * z); }  // multiply
    public double method_1022(class_243 o) { return Math.sqrt(method_1025(o)); }  // distanceTo
    public double method_1025(class_243 o) { return method_1028(o.field_1352, o.field_1351, o.field_1350); }  // squaredDistanceTo
    public double method_1028(double x, double y, double z) { double a = field_1352 - x, b = field_1351 - y, c = field_1350 - z; return a * a + b * b + c * c; }
    public double method_1026(class_243 o) { return field_1352 * o.field_1352 + field_1351 * o.field_1351 + field_1350 * o.field_1350; }  // dotProduct
    public double method_1027() { return method_1026(this); }  // lengthSquared
    public double method_1033() { return Math.sqrt(method_1027()); }  // length
    public double method_37268() { return field_1352 * field_1352 + field_1350 * field_1350; }  // horizontalLengthSquared
    public double method_37267() { return Math.sqrt(method_37268()); }  // horizontalLength
    public class_243 method_1029() { double l = method_1033(); return l < 1.0E-4 ? field_1353 : new class_243(field_1352 / l, field_1351 / l, field_1350 / l); }  // normalize
    public class_243 method_1036(class_243 o) { return new class_243(field_1351 * o.field_1350 - field_1350 * o.field_1351, field_1350 * o.field_1352 - field_1352 * o.field_1350, field_1352 * o.field_1351 - field_1351 * o.field_1352); }  // crossProduct
    /**
     * Uses exact Math.cos and Math.sin, where the game uses its table-based float sine and cosine,
     * so results can differ slightly.
     */
    public class_243 method_1024(float a) { double c = Math.cos(a), s = Math.sin(a); return new class_243(field_1352 * c + field_1350 * s, field_1351, field_1350 * c - field_1352 * s); }  // rotateY
    public class_243 method_35590(class_243 o, double t) { return new class_243(field_1352 + (o.field_1352 - field_1352) * t, field_1351 + (o.field_1351 - field_1351) * t, field_1350 + (o.field_1350 - field_1350) * t); }  // lerp
    /**
     * The game works this out in float with its sine table, so its result can differ slightly from
     * this double one.
     */
    public static class_243 method_1030(float pitch, float yaw) { double f = Math.cos(-yaw * 0.017453292 - Math.PI), g = Math.sin(-yaw * 0.017453292 - Math.PI), h = -Math.cos(-pitch * 0.017453292), i = Math.sin(-pitch * 0.017453292); return new class_243(g * h, i, f * h); }  // fromPolar
    public static class_243 method_24953(class_2382 v) { return new class_243(v.method_10263() + 0.5, v.method_10264() + 0.5, v.method_10260() + 0.5); }  // ofCenter
    public static class_243 method_24954(class_2382 v) { return new class_243(v.method_10263(), v.method_10264(), v.method_10260()); }  // of
    public static class_243 method_24955(class_2382 v) { return new class_243(v.method_10263() + 0.5, v.method_10264(), v.method_10260() + 0.5); }  // ofBottomCenter
    /**
     * Compares with ==, so 0.0 equals -0.0 and a NaN component never matches; the game compares
     * with Double.compare, which does the reverse.
     */
    @Override public boolean equals(Object o) { return o instanceof class_243 v && v.field_1352 == field_1352 && v.field_1351 == field_1351 && v.field_1350 == field_1350; }
    @Override public int hashCode() { return java.util.Objects.hash(field_1352, field_1351, field_1350); }
    @Override public String toString() { return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")"; }
}
