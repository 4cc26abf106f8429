// Stand-in for the game class class_1923 (util/math/ChunkPos): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/math/ChunkPos */
public class class_1923 {
    public final int field_9181, field_9180;
    public class_1923(int x, int z) { field_9181 = x; field_9180 = z; }
    public class_1923(class_2338 p) { this(p.method_10263() >> 4, p.method_10260() >> 4); }
    public class_1923(long l) { this((int) l, (int) (l >> 32)); }
    public static long method_8331(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }  // toLong
    public long method_8324() { return method_8331(field_9181, field_9180); }  // toLong
    public static long method_37232(class_2338 p) { return method_8331(p.method_10263() >> 4, p.method_10260() >> 4); }  // toLong
    public static int method_8325(long l) { return (int) (l & 0xFFFFFFFFL); }  // getPackedX
    public static int method_8332(long l) { return (int) (l >>> 32 & 0xFFFFFFFFL); }  // getPackedZ
    public int method_8326() { return field_9181 << 4; }  // getStartX
    public int method_8328() { return field_9180 << 4; }  // getStartZ
    public int method_8327() { return (field_9181 << 4) + 15; }  // getEndX
    public int method_8329() { return (field_9180 << 4) + 15; }  // getEndZ
    public int method_33940() { return (field_9181 << 4) + 8; }  // getCenterX
    public int method_33942() { return (field_9180 << 4) + 8; }  // getCenterZ
    public static java.util.stream.Stream<class_1923> method_19281(class_1923 a, class_1923 b) { java.util.List<class_1923> l = new java.util.ArrayList<>(); for (int x = Math.min(a.field_9181, b.field_9181); x <= Math.max(a.field_9181, b.field_9181); x++) for (int z = Math.min(a.field_9180, b.field_9180); z <= Math.max(a.field_9180, b.field_9180); z++) l.add(new class_1923(x, z)); return l.stream(); }  // stream
    @Override public boolean equals(Object o) { return o instanceof class_1923 c && c.field_9181 == field_9181 && c.field_9180 == field_9180; }
    /**
     * Hash values differ from the game's ChunkPos formula, so hash-based collections of chunk
     * positions may iterate in a different order than in the game.
     */
    @Override public int hashCode() { return 31 * field_9181 + field_9180; }
    @Override public String toString() { return "[" + field_9181 + ", " + field_9180 + "]"; }
}
