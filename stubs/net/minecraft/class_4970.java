// Stand-in for the game class class_4970 (block/AbstractBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/AbstractBlock */
public class class_4970 {
    public class_4970() {  }
    public class_1792 method_8389() { return null; }  // asItem
    /** Host side: the hardness the block's settings give (see class_2248.hardnessForHost). */
    float hardness;
    /** Host side: whether the block drops only to a suitable tool, as its settings give (see class_2248.requiresToolForHost). */
    boolean requiresTool;
    /** block/AbstractBlock.AbstractBlockState */
    public static class class_4971 extends class_2688<class_2248, class_2680> {
        public class_4971() {  }
        public boolean method_26164(class_6862 a0) { return a0 != null && a0.containsForHost(block); }  // isIn
        public boolean method_26184(class_4538 a0, class_2338 a1) { return false; }  // canPlaceAt
        public class_265 method_26194(class_1922 a0, class_2338 a1, class_3726 a2) { return shapeForHost(); }  // getCollisionShape
        public class_265 method_26202(class_1922 a0, class_2338 a1, class_3726 a2) { return new class_265(); }  // getCameraCollisionShape
        public boolean method_26206(class_1922 a0, class_2338 a1, class_2350 a2) { return shapeForHost() == class_265.FULL_FOR_HOST; }  // isSideSolidFullSquare
        public int method_26213() { return 0; }  // getLuminance
        public float method_26214(class_1922 a0, class_2338 a1) { return block == null ? 0 : block.hardness; }  // getHardness
        public boolean method_26216(class_1922 a0, class_2338 a1) { return shapeForHost() == class_265.FULL_FOR_HOST; }  // isOpaqueFullCube
        public class_2464 method_26217() { return null; }  // getRenderType
        public class_265 method_26218(class_1922 a0, class_2338 a1) { return block instanceof class_2323 ? shapeForHost() : block instanceof class_2404 || method_26215() ? class_265.EMPTY_FOR_HOST : class_265.FULL_FOR_HOST; }  // getOutlineShape: a door's is its panel
        public class_265 method_26220(class_1922 a0, class_2338 a1) { return shapeForHost(); }  // getCollisionShape
        /** Host side: no collision for air, fluids and fire; a bed is 9/16 high; a door is its panel (doorForHost); every other block is a full cube. */
        private static final class_265 BED_FOR_HOST = new class_265(new class_238(0, 0, 0, 1, 0.5625, 1));
        private class_265 shapeForHost() {
            if (block instanceof class_2244) return BED_FOR_HOST;
            if (block instanceof class_2323) return doorForHost();
            return method_26215() || block instanceof class_2404 || block == class_2246.field_10036 || block == class_2246.field_22089
                    ? class_265.EMPTY_FOR_HOST : class_265.FULL_FOR_HOST;
        }
        /** Host side: a door's panel, 3/16 thick and full height, as the game's: shut, on the side its facing points away from (facing north: z 13/16..1);
         *  open, swung round its hinge (left, the game's default) to the side left of its facing (facing north: x 0..3/16). */
        private class_265 doorForHost() {
            class_2350 f = method_11654(class_2323.field_10938);
            class_2350 side = f == null ? class_2350.field_11035 : Boolean.TRUE.equals(method_11654(class_2323.field_10945)) ? f.method_10160() : f.method_10153();
            double t = 3 / 16.0;
            return new class_265(new class_238(side.method_10148() > 0 ? 1 - t : 0, 0, side.method_10165() > 0 ? 1 - t : 0,
                    side.method_10148() < 0 ? t : 1, 1, side.method_10165() < 0 ? t : 1));
        }
        public class_3610 method_26227() { return block instanceof class_2404 f ? f.fluidForHost.method_15785() : class_3612.field_15906.method_15785(); }  // getFluidState
        private class_2498 lazy_method_26231;
        public class_2498 method_26231() { if (lazy_method_26231 == null) lazy_method_26231 = new class_2498(); return lazy_method_26231; }  // getSoundGroup
        public boolean method_26234(class_1922 a0, class_2338 a1) { return shapeForHost() == class_265.FULL_FOR_HOST; }  // isFullCube
        public boolean method_29291() { return block != null && block.requiresTool; }  // isToolRequired: as the block's settings give
        public boolean method_31709() { return false; }  // hasBlockEntity
        public boolean method_45474() { return method_26215() || block instanceof class_2404; }  // isReplaceable: air and fluids
        public boolean method_51366() { return shapeForHost() == class_265.FULL_FOR_HOST || block instanceof class_2323; }  // blocksMovement: a door blocks as the game's solid blocks do
        protected class_2248 block;
        private final java.util.Map<class_2769<?>, Comparable<?>> props = new java.util.HashMap<>();
        public class_2248 method_26204() { return block; }  // getBlock
        public boolean method_26215() { return block == class_2246.field_10124; }  // isAir
        public boolean method_27852(class_2248 b) { return block == b; }  // isOf
        public boolean method_28498(class_2769 p) { return props.containsKey(p); }  // contains
        /** Host side: the properties this state holds, with their values. */
        public java.util.Map<class_2769<?>, Comparable<?>> propertiesForHost() { return java.util.Collections.unmodifiableMap(props); }
        @SuppressWarnings("unchecked") public <T extends Comparable<T>> T method_11654(class_2769<T> p) { return (T) props.get(p); }  // get
        public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> p, V v) { class_2680 s = new class_2680(); s.block = block; ((class_4970.class_4971) s).props.putAll(props); ((class_4970.class_4971) s).props.put(p, v); return s; }  // with
        @Override public boolean equals(Object o) { return o instanceof class_4970.class_4971 s && s.block == block && s.props.equals(props); }
        @Override public int hashCode() { return java.util.Objects.hash(block, props); }
    }
}
