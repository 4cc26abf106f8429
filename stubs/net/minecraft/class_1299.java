// Stand-in for the game class class_1299 (entity/EntityType): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/EntityType */
public class class_1299<T extends class_1297> implements class_5575<class_1297, T> {
    public static class_2960 method_5890(class_1299 a0) { return class_7923.field_41177.method_10221(a0); }  // getId
    public class_1311 method_5891() { return group; }  // getSpawnGroup: as its type was built
    @SuppressWarnings("unchecked") public T method_31796(class_1297 e) { return e != null && e.method_5864() == this ? (T) e : null; }  // downcast: entities of this type
    public class_2561 method_5897() { class_2960 id = method_5890(this); return id == null ? class_2561.method_43473() : class_2561.method_43471(class_156.translationKeyForHost("entity", id)); }  // getName: entity.<namespace>.<path>
    public static java.util.Optional<class_1299<?>> method_5898(String id) { class_2960 k = class_2960.method_12829(id); if (k == null) return java.util.Optional.empty(); return java.util.Optional.ofNullable(class_7923.field_41177.method_10223(k)); }  // get
    /**
     * Always false here, unlike the game, which tests whether the type is in that tag.
     */
    public boolean method_20210(class_6862 a0) { return false; }  // isIn
    /**
     * Only places the new entity at the block's centre and adds it to the world. The game also
     * gives it a random yaw and runs mob spawn setup.
     */
    public T method_47821(class_3218 w, class_2338 p, class_3730 r) { T e = method_5883(w); if (e != null) { e.method_5814(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5); w.method_8649(e); } return e; }  // spawn  // spawn
    // The game's own types that the mod names: their ids, sizes and eye heights as the game builds them; each creates the stand-in's class for it, or the nearest one it extends.
    public static final class_1299<class_1429> field_6042 = new class_1299<>("minecraft:polar_bear", class_1429::new, class_1311.field_6294, 1.4f, 1.4f);
    public static final class_1299<class_1548> field_6046 = new class_1299<>("minecraft:creeper", class_1548::new, class_1311.field_6302, 0.6f, 1.7f);
    public static final class_1299<class_1642> field_6050 = new class_1299<>("minecraft:zombified_piglin", class_1642::new, class_1311.field_6302, 0.6f, 1.95f);
    public static final class_1299<class_1642> field_6051 = new class_1299<>("minecraft:zombie", class_1642::new, class_1311.field_6302, 0.6f, 1.95f, 1.74f);
    public static final class_1299<class_1642> field_6054 = new class_1299<>("minecraft:zombie_villager", class_1642::new, class_1311.field_6302, 0.6f, 1.95f, 1.74f);
    public static final class_1299<class_1429> field_6055 = new class_1299<>("minecraft:wolf", class_1429::new, class_1311.field_6294, 0.6f, 0.85f);
    public static final class_1299<class_1588> field_6059 = new class_1299<>("minecraft:vex", class_1588::new, class_1311.field_6302, 0.4f, 0.8f);
    public static final class_1299<class_1576> field_6071 = new class_1299<>("minecraft:husk", class_1576::new, class_1311.field_6302, 0.6f, 1.95f, 1.74f);
    public static final class_1299<class_1646> field_6077 = new class_1299<>("minecraft:villager", class_1646::new, class_1311.field_17715, 0.6f, 1.95f, 1.62f);
    public static final class_1299<class_1593> field_6078 = new class_1299<>("minecraft:phantom", class_1593::new, class_1311.field_6302, 0.9f, 0.5f);
    public static final class_1299<class_1628> field_6079 = new class_1299<>("minecraft:spider", class_1628::new, class_1311.field_6302, 1.4f, 0.9f, 0.65f);
    public static final class_1299<class_1295> field_6083 = new class_1299<>("minecraft:area_effect_cloud", class_1295::new, class_1311.field_17715, 6.0f, 0.5f);
    public static final class_1299<class_1628> field_6084 = new class_1299<>("minecraft:cave_spider", class_1628::new, class_1311.field_6302, 0.7f, 0.5f);
    public static final class_1299<class_1429> field_6085 = new class_1299<>("minecraft:cow", class_1429::new, class_1311.field_6294, 0.9f, 1.4f, 1.3f);
    public static final class_1299<class_1588> field_6086 = new class_1299<>("minecraft:elder_guardian", class_1588::new, class_1311.field_6302, 1.9975f, 1.9975f);
    public static final class_1299<class_3763> field_6090 = new class_1299<>("minecraft:evoker", class_3763::new, class_1311.field_6302, 0.6f, 1.95f, 1.62f);
    public static final class_1299<class_1560> field_6091 = new class_1299<>("minecraft:enderman", class_1560::new, class_1311.field_6302, 0.6f, 2.9f, 2.55f);
    public static final class_1299<class_1429> field_6093 = new class_1299<>("minecraft:pig", class_1429::new, class_1311.field_6294, 0.9f, 0.9f);
    public static final class_1299<class_1688> field_6096 = new class_1299<>("minecraft:minecart", class_1688::new, class_1311.field_17715, 0.98f, 0.7f);
    public static final class_1299<class_1657> field_6097 = new class_1299<>("minecraft:player", null, class_1311.field_17715, 0.6f, 1.8f, 1.62f);  // PLAYER: the players' type (the game makes players itself, not through it)
    public static final class_1299<class_1547> field_6098 = new class_1299<>("minecraft:stray", class_1547::new, class_1311.field_6302, 0.6f, 1.99f, 1.74f);
    public static final class_1299<class_3763> field_6105 = new class_1299<>("minecraft:pillager", class_3763::new, class_1311.field_6302, 0.6f, 1.95f, 1.62f);
    public static final class_1299<class_1308> field_6108 = new class_1299<>("minecraft:bat", class_1308::new, class_1311.field_6303, 0.5f, 0.9f);
    public static final class_1299<class_1538> field_6112 = new class_1299<>("minecraft:lightning_bolt", class_1538::new, class_1311.field_17715, 0f, 0f);
    public static final class_1299<class_1429> field_6115 = new class_1299<>("minecraft:sheep", class_1429::new, class_1311.field_6294, 0.9f, 1.3f);
    public static final class_1299<class_1510> field_6116 = new class_1299<>("minecraft:ender_dragon", class_1510::new, class_1311.field_6302, 16.0f, 8.0f);
    public static final class_1299<class_3763> field_6117 = new class_1299<>("minecraft:vindicator", class_3763::new, class_1311.field_6302, 0.6f, 1.95f, 1.62f);
    public static final class_1299<class_1588> field_6118 = new class_1299<>("minecraft:guardian", class_1588::new, class_1311.field_6302, 0.85f, 0.85f);
    public static final class_1299<class_1588> field_6119 = new class_1299<>("minecraft:wither", class_1588::new, class_1311.field_6302, 0.9f, 3.5f);
    public static final class_1299<class_1690> field_6121 = new class_1299<>("minecraft:boat", class_1690::new, class_1311.field_17715, 1.375f, 0.5625f);
    public static final class_1299<class_1667> field_6122 = new class_1299<>("minecraft:arrow", class_1667::new, class_1311.field_17715, 0.5f, 0.5f);
    public static final class_1299<class_1642> field_6123 = new class_1299<>("minecraft:drowned", class_1642::new, class_1311.field_6302, 0.6f, 1.95f, 1.74f);
    public static final class_1299<class_1588> field_6125 = new class_1299<>("minecraft:silverfish", class_1588::new, class_1311.field_6302, 0.4f, 0.3f);
    public static final class_1299<class_1693> field_6126 = new class_1299<>("minecraft:chest_minecart", class_1693::new, class_1311.field_17715, 0.98f, 0.7f);
    public static final class_1299<class_1588> field_6128 = new class_1299<>("minecraft:endermite", class_1588::new, class_1311.field_6302, 0.4f, 0.3f);
    public static final class_1299<class_1531> field_6131 = new class_1299<>("minecraft:armor_stand", class_1531::new, class_1311.field_17715, 0.5f, 1.975f);
    public static final class_1299<class_1429> field_6132 = new class_1299<>("minecraft:chicken", class_1429::new, class_1311.field_6294, 0.4f, 0.7f);
    public static final class_1299<class_1613> field_6137 = new class_1299<>("minecraft:skeleton", class_1613::new, class_1311.field_6302, 0.6f, 1.99f, 1.74f);
    public static final class_1299<class_3763> field_6145 = new class_1299<>("minecraft:witch", class_3763::new, class_1311.field_6302, 0.6f, 1.95f, 1.62f);
    public static final class_1299<class_1308> field_20346 = new class_1299<>("minecraft:bee", class_1308::new, class_1311.field_6294, 0.7f, 0.6f);
    public static final class_1299<class_1429> field_28315 = new class_1299<>("minecraft:axolotl", class_1429::new, class_1311.field_30092, 0.75f, 0.42f);
    public static final class_1299<class_1429> field_30052 = new class_1299<>("minecraft:goat", class_1429::new, class_1311.field_6294, 0.9f, 1.3f);
    /**
     * No factory, so creating a marker gives null here, unlike the game, which makes one.
     */
    public static final class_1299<class_1297> field_33456 = new class_1299<>("minecraft:marker", null, class_1311.field_17715, 0.0f, 0.0f);
    public static final class_1299<class_1588> field_38095 = new class_1299<>("minecraft:warden", class_1588::new, class_1311.field_6302, 0.9f, 2.9f);
    /**
     * Likewise, creating an interaction entity gives null here, unlike the game.
     */
    public static final class_1299<class_1297> field_42623 = new class_1299<>("minecraft:interaction", null, class_1311.field_17715, 0.0f, 0.0f);
    public static final class_1299<class_1588> field_47244 = new class_1299<>("minecraft:breeze", class_1588::new, class_1311.field_6302, 0.6f, 1.77f);
    public static final class_1299<class_1547> field_49148 = new class_1299<>("minecraft:bogged", class_1547::new, class_1311.field_6302, 0.6f, 1.99f);
    private String idForHost = "";
    private class_1299.class_4049<T> factory;
    private class_1311 group;
    private float width = 0.6f, height = 1.8f, eyeHeight = 0.85f * 1.8f;
    /** Host side: one of the game's own types, kept in the entity type registry under its id. */
    @SuppressWarnings("unchecked") public class_1299(String id) { idForHost = id; if (id.startsWith("minecraft:")) ((class_7922.Simple<class_1299<?>>) class_7923.field_41177).put(class_2960.method_60654(id), this); }
    /** Host side: a type as the game builds one; its eyes at 0.85 of its height unless given. */
    public class_1299(String id, class_1299.class_4049<T> f, class_1311 g, float w, float h) { this(id, f, g, w, h, 0.85f * h); }
    /**
     * The delegated constructor puts every type whose id starts with minecraft: into the registry
     * as soon as it is constructed. In the game, building a type does not register it.
     */
    public class_1299(String id, class_1299.class_4049<T> f, class_1311 g, float w, float h, float eyes) { this(id); factory = f; group = g; width = w; height = h; eyeHeight = eyes; }
    public class_1299() { }
    public String idForHost() { return idForHost; }
    /**
     * Skips the game's check that the type is enabled in the world's features, so this stub never
     * gives null for that reason.
     */
    public T method_5883(class_1937 w) { if (factory == null) return null; T e = factory.create(this, w); if (e != null) { e.setWorldForHost(w); e.setTypeForHost(this); } return e; }  // create
    public class_4048 method_18386() { return new class_4048(width, height); }  // getDimensions
    /** Host side: how high above the feet its eyes are, standing. */
    public float eyeHeightForHost() { return eyeHeight; }
    /** entity/EntityType.Builder */
    public static class class_1300<T extends class_1297> {
        /**
         * Ignores the range, unlike the game's builder, which keeps it for the built type.
         */
        public class_1299.class_1300 method_27299(int a0) { return this; }  // maxTrackingRange
        private final class_1299.class_4049<T> factory;
        private final class_1311 group;
        private float width = 0.6f, height = 1.8f;
        private class_1300(class_1299.class_4049<T> f, class_1311 g) { factory = f; group = g; }
        public class_1300() { this(null, null); }
        public static <T extends class_1297> class_1299.class_1300<T> method_5903(class_1299.class_4049<T> f, class_1311 g) { return new class_1299.class_1300<>(f, g); }  // create
        public class_1299.class_1300<T> method_17687(float w, float h) { width = w; height = h; return this; }  // dimensions
        public class_1299<T> method_5905(String id) { return new class_1299<>(id, factory, group, width, height); }  // build
    }
    /** game type */
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
