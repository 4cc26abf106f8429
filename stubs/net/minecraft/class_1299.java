// Stand-in for the game class class_1299 (entity/EntityType): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/EntityType */
public class class_1299<T extends class_1297> implements class_5575<class_1297, T> {
    public static class_2960 method_5890(class_1299 a0) { class_2960 id = class_7923.field_41177.method_10221(a0); return id != null || a0 == null || a0.idForHost.isEmpty() ? id : class_2960.method_60654(a0.idForHost); }  // getId: the registry's id, else the game's own name
    public class_1311 method_5891() { return java.util.Set.of("minecraft:zombie", "minecraft:husk", "minecraft:skeleton", "minecraft:creeper").contains(idForHost) ? class_1311.field_6302 : null; }  // getSpawnGroup: the game's monsters
    @SuppressWarnings("unchecked") public T method_31796(class_1297 e) { return e != null && e.method_5864() == this ? (T) e : null; }  // downcast: entities of this type
    public class_2561 method_5897() { return class_2561.method_43473(); }  // getName
    public static java.util.Optional<class_1299<?>> method_5898(String id) { class_2960 k = class_2960.method_12829(id); if (k == null) return java.util.Optional.empty(); class_1299<?> t = class_7923.field_41177.method_10223(k); return java.util.Optional.ofNullable(t != null ? t : VANILLA.get(k.toString())); }  // get: the registry, then the game's own types below
    public boolean method_20210(class_6862 a0) { return false; }  // isIn
    public T method_47821(class_3218 w, class_2338 p, class_3730 r) { T e = method_5883(w); if (e != null) { e.method_5814(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5); w.method_8649(e); } return e; }  // spawn  // spawn
    private static final java.util.Map<String, class_1299<?>> VANILLA = new java.util.HashMap<>();  // host side: the game's own types by id
    public static final class_1299 field_6042 = null;
    public static final class_1299<class_1548> field_6046 = new class_1299<>("minecraft:creeper", (t, w) -> new class_1548(), 0.6f, 1.7f);
    public static final class_1299 field_6050 = null;
    public static final class_1299<class_1642> field_6051 = new class_1299<>("minecraft:zombie", (t, w) -> new class_1642(), 0.6f, 1.95f);
    public static final class_1299 field_6054 = null;
    public static final class_1299 field_6055 = null;
    public static final class_1299 field_6059 = null;
    public static final class_1299<class_1576> field_6071 = new class_1299<>("minecraft:husk");
    public static final class_1299<class_1646> field_6077 = new class_1299<>("minecraft:villager", (t, w) -> new class_1646(), 0.6f, 1.95f);
    public static final class_1299 field_6078 = null;
    public static final class_1299 field_6079 = null;
    public static final class_1299 field_6083 = null;
    public static final class_1299 field_6084 = null;
    public static final class_1299 field_6085 = null;
    public static final class_1299 field_6086 = null;
    public static final class_1299 field_6090 = null;
    public static final class_1299 field_6091 = null;
    public static final class_1299 field_6093 = null;
    public static final class_1299 field_6096 = null;
    public static final class_1299 field_6098 = null;
    public static final class_1299 field_6105 = null;
    public static final class_1299 field_6108 = null;
    public static final class_1299<class_1538> field_6112 = new class_1299<>("minecraft:lightning_bolt", class_1538::new, 0f, 0f);
    public static final class_1299 field_6115 = null;
    public static final class_1299 field_6116 = null;
    public static final class_1299 field_6117 = null;
    public static final class_1299 field_6118 = null;
    public static final class_1299 field_6119 = null;
    public static final class_1299 field_6121 = null;
    public static final class_1299 field_6122 = null;
    public static final class_1299 field_6123 = null;
    public static final class_1299 field_6125 = null;
    public static final class_1299 field_6126 = null;
    public static final class_1299 field_6128 = null;
    public static final class_1299<class_1531> field_6131 = new class_1299<>("minecraft:armor_stand");
    public static final class_1299 field_6132 = null;
    public static final class_1299<class_1613> field_6137 = new class_1299<>("minecraft:skeleton");
    public static final class_1299 field_6145 = null;
    public static final class_1299<class_1308> field_20346 = new class_1299<>("minecraft:bee", (t, w) -> new class_1308(), 0.7f, 0.6f);
    public static final class_1299 field_28315 = null;
    public static final class_1299 field_30052 = null;
    public static final class_1299 field_33456 = null;
    public static final class_1299 field_38095 = null;
    public static final class_1299 field_42623 = null;
    public static final class_1299 field_47244 = null;
    public static final class_1299 field_49148 = null;
    private String idForHost = "";
    private class_1299.class_4049<T> factory;
    private float width = 0.6f, height = 1.8f;
    public class_1299(String id) { idForHost = id; if (id.startsWith("minecraft:")) VANILLA.put(id, this); }
    public class_1299(String id, class_1299.class_4049<T> f, float w, float h) { this(id); factory = f; width = w; height = h; }
    public class_1299() { }
    public String idForHost() { return idForHost; }
    public T method_5883(class_1937 w) { if (factory == null) return null; T e = factory.create(this, w); if (e != null) { e.setWorldForHost(w); e.setTypeForHost(this); } return e; }  // create
    public class_4048 method_18386() { return new class_4048(width, height); }  // getDimensions
    /** entity/EntityType.Builder */
    public static class class_1300<T extends class_1297> {
        public class_1299.class_1300 method_27299(int a0) { return this; }  // maxTrackingRange
        private final class_1299.class_4049<T> factory;
        private float width = 0.6f, height = 1.8f;
        private class_1300(class_1299.class_4049<T> f) { factory = f; }
        public class_1300() { this(null); }
        public static <T extends class_1297> class_1299.class_1300<T> method_5903(class_1299.class_4049<T> f, class_1311 g) { return new class_1299.class_1300<>(f); }  // create
        public class_1299.class_1300<T> method_17687(float w, float h) { width = w; height = h; return this; }  // dimensions
        public class_1299<T> method_5905(String id) { return new class_1299<>(id, factory, width, height); }  // build
    }
    /** game type */
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
