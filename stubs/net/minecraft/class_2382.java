// Stand-in for the game class class_2382 (util/math/Vec3i): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/math/Vec3i */
public class class_2382 implements Comparable<class_2382> {
    protected int x, y, z;
    public class_2382(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
    public int method_10263() { return x; }  // getX
    public int method_10264() { return y; }  // getY
    public int method_10260() { return z; }  // getZ
    public double method_10262(class_2382 o) { double a = x - o.x, b = y - o.y, c = z - o.z; return a * a + b * b + c * c; }  // getSquaredDistance
    public double method_19770(class_2374 p) { double a = x + 0.5 - p.method_10216(), b = y + 0.5 - p.method_10214(), c = z + 0.5 - p.method_10215(); return a * a + b * b + c * c; }
    public double method_10268(double px, double py, double pz) { double a = x + 0.5 - px, b = y + 0.5 - py, c = z + 0.5 - pz; return a * a + b * b + c * c; }
    public int method_19455(class_2382 o) { return Math.abs(x - o.x) + Math.abs(y - o.y) + Math.abs(z - o.z); }  // getManhattanDistance
    public boolean method_19771(class_2382 o, double d) { return method_10262(o) < d * d; }  // isWithinDistance
    public String method_23854() { return x + ", " + y + ", " + z; }  // toShortString
    public int compareTo(class_2382 o) { return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x); }
    @Override public boolean equals(Object o) { return o instanceof class_2382 v && v.x == x && v.y == y && v.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
    
    /**
     * This no-argument constructor, which the game's class does not have, leaves all three
     * coordinates at zero.
     */
    public class_2382() { }
}
