// Stand-in for the game class class_4076 (util/math/ChunkSectionPos): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/math/ChunkSectionPos */
public class class_4076 {
    public class_4076() {  }
    public static int method_18675(int c) { return c >> 4; }  // getSectionCoord
    public static int method_18688(int c) { return c << 4; }  // getBlockCoord
    public static long method_18685(int x, int y, int z) { return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20; }  // asLong
    public static int method_18686(long l) { return (int) (l << 0 >> 42); }  // unpackX
    public static int method_18689(long l) { return (int) (l << 44 >> 44); }  // unpackY
    public static int method_18690(long l) { return (int) (l << 22 >> 42); }  // unpackZ
    public static long method_18679(long l, class_2350 d) { return method_18685(method_18686(l) + d.method_10148(), method_18689(l) + d.method_10164(), method_18690(l) + d.method_10165()); }  // offset
    private int sx, sy, sz;
    public static class_4076 method_18677(long l) { class_4076 s = new class_4076(); s.sx = method_18686(l); s.sy = method_18689(l); s.sz = method_18690(l); return s; }  // from
    public int method_19527() { return sx << 4; }  // getMinX
    public int method_19528() { return sy << 4; }  // getMinY
    public int method_19529() { return sz << 4; }  // getMinZ
}
