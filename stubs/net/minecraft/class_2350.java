// Stand-in for the game class class_2350 (util/math/Direction): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/math/Direction */
public enum class_2350 implements class_3542 {
    field_11033, field_11036, field_11043, field_11035, field_11039, field_11034;  // down, up, north, south, west, east: the game's order, which the tables below follow
    private static final int[][] OFF = {{0,-1,0},{0,1,0},{0,0,-1},{0,0,1},{-1,0,0},{1,0,0}};
    private static final int[] OPP = {1,0,3,2,5,4};
    private static final int[] HORIZ = {-1,-1,2,0,1,3};
    private static final class_2350[] BY_HORIZ = {field_11035, field_11039, field_11043, field_11034};
    public int method_10148() { return OFF[ordinal()][0]; }  // getOffsetX
    public int method_10164() { return OFF[ordinal()][1]; }  // getOffsetY
    public int method_10165() { return OFF[ordinal()][2]; }  // getOffsetZ
    public int method_10146() { return ordinal(); }  // getId
    public int method_10161() { return HORIZ[ordinal()]; }  // getHorizontal
    /**
     * Negative ids wrap here, so -1 gives east; the game takes the absolute value of the remainder
     * and gives up.
     */
    public static class_2350 method_10143(int id) { return values()[Math.floorMod(id, 6)]; }  // byId
    /**
     * Likewise -1 gives east here, where the game gives west.
     */
    public static class_2350 method_10139(int h) { return BY_HORIZ[Math.floorMod(h, 4)]; }  // fromHorizontal
    public class_2350 method_10153() { return values()[OPP[ordinal()]]; }  // getOpposite
    public String method_10151() { return new String[]{"down","up","north","south","west","east"}[ordinal()]; }  // getName
    public String method_15434() { return method_10151(); }
    public float method_10144() { return (float) ((HORIZ[ordinal()] & 3) * 90); }  // asRotation
    /**
     * Up and down come back unchanged here, and the counterclockwise method then gives their
     * opposite; the game throws IllegalStateException for both.
     */
    public class_2350 method_10170() { return switch (this) { case field_11043 -> field_11034; case field_11034 -> field_11035; case field_11035 -> field_11039; case field_11039 -> field_11043; default -> this; }; }  // rotateYClockwise
    public class_2350 method_10160() { return method_10170().method_10153(); }  // rotateYCounterclockwise
    public class_2350.class_2351 method_10166() { return ordinal() < 2 ? class_2350.class_2351.field_11052 : ordinal() < 4 ? class_2350.class_2351.field_11051 : class_2350.class_2351.field_11048; }  // getAxis
    public class_2350.class_2352 method_10171() { return (OFF[ordinal()][0] + OFF[ordinal()][1] + OFF[ordinal()][2]) > 0 ? class_2350.class_2352.field_11056 : class_2350.class_2352.field_11060; }  // getDirection
    /**
     * A zero vector gives down here, since every dot product beats the start value; the game
     * starts from Float.MIN_VALUE and gives north.
     */
    public static class_2350 method_10142(double x, double y, double z) { class_2350 best = field_11043; double b = -1e300; for (class_2350 d : values()) { double v = x * d.method_10148() + y * d.method_10164() + z * d.method_10165(); if (v > b) { b = v; best = d; } } return best; }  // getFacing
    public static class_2350 method_50026(int x, int y, int z) { for (class_2350 d : values()) if (d.method_10148() == x && d.method_10164() == y && d.method_10165() == z) return d; return null; }  // fromVector
    /** util/math/Direction.Axis */
    public enum class_2351 implements class_3542, java.util.function.Predicate<class_2350> {
        field_11048, field_11051, field_11052;
        public boolean method_10179() { return this != field_11052; }  // isHorizontal
        public String method_15434() { return new String[]{"x","z","y"}[ordinal()]; }  // asString
        public boolean test(class_2350 d) { return d != null && d.method_10166() == this; }
    }
    /** util/math/Direction.AxisDirection */
    public enum class_2352 {
        field_11056, field_11060;
    }
    /** util/math/Direction.Type */
    public enum class_2353 implements Iterable<class_2350>, java.util.function.Predicate<class_2350> {
        field_11062, field_11064;
        private java.util.List<class_2350> list() { return this == field_11062 ? java.util.List.of(class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039) : java.util.List.of(class_2350.field_11036, class_2350.field_11033); }
        public java.util.Iterator<class_2350> iterator() { return list().iterator(); }
        public boolean test(class_2350 d) { return list().contains(d); }
        public java.util.stream.Stream<class_2350> method_29716() { return list().stream(); }  // stream
        public class_2350 method_10183(class_5819 r) { return list().get(r.method_43048(list().size())); }
    }
}
