// Stand-in for the game class class_2338 (util/math/BlockPos): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/math/BlockPos */
public class class_2338 extends class_2382 {
    /**
     * Holds an integer block position with offset helpers, 64-bit packing and box iteration. The
     * mutable subclass changes its own coordinates in place, so a copy from method_10062 is needed
     * before one is kept.
     */
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);  // ORIGIN
    public class_2338(int x, int y, int z) { super(x, y, z); }
    public class_2338(class_2382 v) { this(v.method_10263(), v.method_10264(), v.method_10260()); }
    public static long method_10064(int x, int y, int z) { return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL); }  // asLong
    public static int method_10061(long l) { return (int) (l >> 38); }  // unpackLongX
    public static int method_10071(long l) { return (int) (l << 52 >> 52); }  // unpackLongY
    public static int method_10083(long l) { return (int) (l << 26 >> 38); }  // unpackLongZ
    public static class_2338 method_10092(long l) { return new class_2338(method_10061(l), method_10071(l), method_10083(l)); }  // fromLong
    public long method_10063() { return method_10064(x, y, z); }  // asLong
    public class_2338 method_10062() { return this; }  // toImmutable
    public class_2338 method_10069(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new class_2338(x + dx, y + dy, z + dz); }  // add
    public class_2338 method_10081(class_2382 v) { return method_10069(v.method_10263(), v.method_10264(), v.method_10260()); }
    public class_2338 method_10059(class_2382 v) { return method_10069(-v.method_10263(), -v.method_10264(), -v.method_10260()); }
    public class_2338 method_10079(class_2350 d, int n) { return method_10069(d.method_10148() * n, d.method_10164() * n, d.method_10165() * n); }  // offset
    public class_2338 method_10093(class_2350 d) { return method_10079(d, 1); }  // offset
    public class_2338 method_10084() { return method_10069(0, 1, 0); }  // up
    public class_2338 method_10086(int n) { return method_10069(0, n, 0); }  // up
    public class_2338 method_10074() { return method_10069(0, -1, 0); }  // down
    public class_2338 method_10087(int n) { return method_10069(0, -n, 0); }  // down
    public class_2338 method_10095() { return method_10069(0, 0, -1); }  // north
    public class_2338 method_10072() { return method_10069(0, 0, 1); }  // south
    public class_2338 method_10067() { return method_10069(-1, 0, 0); }  // west
    public class_2338 method_10078() { return method_10069(1, 0, 0); }  // east
    public class_2338 method_33096(int ny) { return new class_2338(x, ny, z); }  // withY
    public class_2338.class_2339 method_25503() { return new class_2338.class_2339(x, y, z); }  // mutableCopy
    public class_243 method_46558() { return class_243.method_24953(this); }  // toCenterPos
    public static class_2338 method_49637(double px, double py, double pz) { return new class_2338((int) Math.floor(px), (int) Math.floor(py), (int) Math.floor(pz)); }  // ofFloored
    public static class_2338 method_49638(class_2374 p) { return method_49637(p.method_10216(), p.method_10214(), p.method_10215()); }  // ofFloored
    /**
     * Builds the whole box up front as new positions, with x changing fastest, then z, then y; the
     * game instead hands out one mutable position that changes at each step.
     */
    public static Iterable<class_2338> method_10094(int x0, int y0, int z0, int x1, int y1, int z1) { java.util.List<class_2338> l = new java.util.ArrayList<>(); for (int yy = y0; yy <= y1; yy++) for (int zz = z0; zz <= z1; zz++) for (int xx = x0; xx <= x1; xx++) l.add(new class_2338(xx, yy, zz)); return l; }  // iterate
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) { return method_10094(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z), Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z)); }  // iterate
    /**
     * Builds the whole box, then sorts it by Manhattan distance from the centre; every entry is a
     * separate position, unlike the game, which reuses one mutable position.
     */
    public static Iterable<class_2338> method_25996(class_2338 c, int rx, int ry, int rz) { java.util.List<class_2338> l = new java.util.ArrayList<>(); for (class_2338 p : method_10094(c.x - rx, c.y - ry, c.z - rz, c.x + rx, c.y + ry, c.z + rz)) l.add(p); l.sort(java.util.Comparator.comparingInt(p -> p.method_19455(c))); return l; }  // iterateOutwards
    /** util/math/BlockPos.Mutable */
    public static class class_2339 extends class_2338 {
        public class_2339(int x, int y, int z) { super(x, y, z); }
        public class_2339() { super(0, 0, 0); }
        public class_2338 method_10062() { return new class_2338(x, y, z); }
        public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); }
        public class_2338.class_2339 method_10103(int nx, int ny, int nz) { x = nx; y = ny; z = nz; return this; }  // set
        public class_2338.class_2339 method_10101(class_2382 v) { return method_10103(v.method_10263(), v.method_10264(), v.method_10260()); }  // set
        public class_2338.class_2339 method_10100(int dx, int dy, int dz) { return method_10103(x + dx, y + dy, z + dz); }  // move
        public class_2338.class_2339 method_10098(class_2350 d) { return method_10100(d.method_10148(), d.method_10164(), d.method_10165()); }  // move
        public class_2338.class_2339 method_25505(class_2382 v, class_2350 d) { return method_10103(v.method_10263() + d.method_10148(), v.method_10264() + d.method_10164(), v.method_10260() + d.method_10165()); }  // set
        public class_2338.class_2339 method_33098(int ny) { y = ny; return this; }  // setY
    }
}
