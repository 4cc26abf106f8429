// Stand-in for the game class class_3532 (util/math/MathHelper): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/math/MathHelper */
public class class_3532 {
    public class_3532() {  }
    public static double method_15338(double d) { double r = d % 360.0; if (r >= 180.0) r -= 360.0; if (r < -180.0) r += 360.0; return r; }  // wrapDegrees
    public static float method_15393(float d) { float r = d % 360.0f; if (r >= 180.0f) r -= 360.0f; if (r < -180.0f) r += 360.0f; return r; }  // wrapDegrees
    public static int method_15340(int v, int a, int b) { return Math.min(Math.max(v, a), b); }  // clamp
    public static double method_15350(double v, double a, double b) { return v < a ? a : Math.min(v, b); }  // clamp
    public static float method_15363(float v, float a, float b) { return v < a ? a : Math.min(v, b); }  // clamp
    /**
     * This stub uses the exact Math.atan2, where the game uses a table-based approximation.
     */
    public static double method_15349(double y, double x) { return Math.atan2(y, x); }  // atan2
    public static float method_15355(float f) { return (float) Math.sqrt(f); }  // sqrt
    public static int method_15357(double d) { return (int) Math.floor(d); }  // floor
    public static int method_15375(float d) { return (int) Math.floor(d); }  // floor
    public static int method_15384(double d) { return (int) Math.ceil(d); }  // ceil
    public static int method_15386(float d) { return (int) Math.ceil(d); }  // ceil
    /**
     * This stub uses the exact Math.cos and Math.sin, while the game reads both from a precomputed
     * sine table, so the results differ slightly.
     */
    public static float method_15362(float f) { return (float) Math.cos(f); }  // cos
    public static float method_15374(float f) { return (float) Math.sin(f); }  // sin
    public static float method_15381(float a, float b) { return method_15393(b - a); }  // subtractAngles
    public static double method_16436(double t, double a, double b) { return a + t * (b - a); }  // lerp
    public static float method_16439(float t, float a, float b) { return a + t * (b - a); }  // lerp
    public static float method_17821(float t, float a, float b) { return a + t * method_15393(b - a); }  // lerpAngleDegrees
    public static float method_20306(float v, float a, float m) { float d = method_15381(v, a); float c = method_15363(d, -m, m); return a - c; }  // clampAngle
}
