// Stand-in for the game class class_238 (util/math/Box): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/math/Box */
public class class_238 {
    public final double field_1323, field_1322, field_1321, field_1320, field_1325, field_1324;
    public class_238(double x0, double y0, double z0, double x1, double y1, double z1) { field_1323 = Math.min(x0, x1); field_1322 = Math.min(y0, y1); field_1321 = Math.min(z0, z1); field_1320 = Math.max(x0, x1); field_1325 = Math.max(y0, y1); field_1324 = Math.max(z0, z1); }
    public class_238(class_2338 p) { this(p.method_10263(), p.method_10264(), p.method_10260(), p.method_10263() + 1, p.method_10264() + 1, p.method_10260() + 1); }
    public class_238(class_243 a, class_243 b) { this(a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350); }
    public class_238 method_989(double x, double y, double z) { return new class_238(field_1323 + x, field_1322 + y, field_1321 + z, field_1320 + x, field_1325 + y, field_1324 + z); }  // offset
    public class_238 method_996(class_2338 p) { return method_989(p.method_10263(), p.method_10264(), p.method_10260()); }  // offset
    public class_238 method_997(class_243 v) { return method_989(v.field_1352, v.field_1351, v.field_1350); }
    public class_238 method_991(class_238 o) { return new class_238(Math.min(field_1323, o.field_1323), Math.min(field_1322, o.field_1322), Math.min(field_1321, o.field_1321), Math.max(field_1320, o.field_1320), Math.max(field_1325, o.field_1325), Math.max(field_1324, o.field_1324)); }  // union
    public boolean method_994(class_238 o) { return field_1323 < o.field_1320 && field_1320 > o.field_1323 && field_1322 < o.field_1325 && field_1325 > o.field_1322 && field_1321 < o.field_1324 && field_1324 > o.field_1321; }  // intersects
    public class_243 method_1005() { return new class_243((field_1323 + field_1320) / 2, (field_1322 + field_1325) / 2, (field_1321 + field_1324) / 2); }  // getCenter
    public boolean method_1006(class_243 v) { return v.field_1352 >= field_1323 && v.field_1352 < field_1320 && v.field_1351 >= field_1322 && v.field_1351 < field_1325 && v.field_1350 >= field_1321 && v.field_1350 < field_1324; }  // contains
    public class_238 method_1009(double x, double y, double z) { return new class_238(field_1323 - x, field_1322 - y, field_1321 - z, field_1320 + x, field_1325 + y, field_1324 + z); }  // expand
    public class_238 method_1014(double d) { return method_1009(d, d, d); }  // expand
    public class_238 method_1011(double d) { return method_1014(-d); }  // contract
    public class_238 method_1012(double x, double y, double z) { return new class_238(field_1323 + Math.min(0, x), field_1322 + Math.min(0, y), field_1321 + Math.min(0, z), field_1320 + Math.max(0, x), field_1325 + Math.max(0, y), field_1324 + Math.max(0, z)); }  // stretch
    public class_238 method_18804(class_243 v) { return method_1012(v.field_1352, v.field_1351, v.field_1350); }  // stretch
    public static class_238 method_30048(class_243 c, double w, double h, double d) { return new class_238(c.field_1352 - w / 2, c.field_1351 - h / 2, c.field_1350 - d / 2, c.field_1352 + w / 2, c.field_1351 + h / 2, c.field_1350 + d / 2); }  // of
    public double method_49271(class_243 v) { double a = Math.max(Math.max(field_1323 - v.field_1352, v.field_1352 - field_1320), 0), b = Math.max(Math.max(field_1322 - v.field_1351, v.field_1351 - field_1325), 0), c = Math.max(Math.max(field_1321 - v.field_1350, v.field_1350 - field_1324), 0); return a * a + b * b + c * c; }  // squaredMagnitude
    /**
     * In this stub, a segment that starts inside the box gives its start point, because t0 begins
     * at 0 and only rises when the segment enters through a face. The game's raycast instead gives
     * empty there, since it only reports a hit on a face the segment crosses from outside.
     * Otherwise both return the point where the segment enters the box.
     */
    public java.util.Optional<class_243> method_992(class_243 from, class_243 to) { double t0 = 0, t1 = 1; double[] f = {from.field_1352, from.field_1351, from.field_1350}, d = {to.field_1352 - from.field_1352, to.field_1351 - from.field_1351, to.field_1350 - from.field_1350}, lo = {field_1323, field_1322, field_1321}, hi = {field_1320, field_1325, field_1324}; for (int i = 0; i < 3; i++) { if (Math.abs(d[i]) < 1e-12) { if (f[i] < lo[i] || f[i] > hi[i]) return java.util.Optional.empty(); } else { double a = (lo[i] - f[i]) / d[i], b = (hi[i] - f[i]) / d[i]; t0 = Math.max(t0, Math.min(a, b)); t1 = Math.min(t1, Math.max(a, b)); } } return t0 <= t1 ? java.util.Optional.of(from.method_35590(to, t0)) : java.util.Optional.empty(); }  // raycast
    public double method_17939() { return field_1320 - field_1323; }
    public double method_17940() { return field_1325 - field_1322; }
    public double method_17941() { return field_1324 - field_1321; }
}
