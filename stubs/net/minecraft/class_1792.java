// Stand-in for the game class class_1792 (item/Item): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/Item */
public class class_1792 implements class_1935 {
    public class_1271 method_7836(class_1937 a0, class_1657 a1, class_1268 a2) { return null; }  // use
    public class_1269 method_7847(class_1799 a0, class_1657 a1, class_1309 a2, class_1268 a3) { return null; }  // useOnEntity
    public class_1269 method_7884(class_1838 a0) { return null; }  // useOnBlock
    private static final java.util.Map<class_2248, class_1792> BLOCK_ITEMS = new java.util.HashMap<>();
    /** Host side: the item that places a block. */
    public static class_1792 forBlockForHost(class_2248 b) { return BLOCK_ITEMS.computeIfAbsent(b, x -> x instanceof class_2244 ? new class_1748(x, new class_1792.class_1793()) : new class_1747(x, new class_1792.class_1793())); }
    private int maxCount = 64;
    public class_1792(class_1792.class_1793 s) { if (s != null) maxCount = s.maxCountForHost(); }
    public int method_7882() { return maxCount; }  // getMaxCount
    public class_1792 method_8389() { return this; }  // asItem
    /** Host side: the item's name, as the game's Item.getName gives it: item.<namespace>.<path>, a block item's that of its block. */
    public class_2561 nameForHost() { return this instanceof class_1747 b && b.method_7711() != null ? b.method_7711().method_9518() : class_2561.method_43471(class_156.translationKeyForHost("item", class_7923.field_41178.method_10221(this))); }
    private final java.util.Map<class_9331<?>, Object> components = new java.util.HashMap<>();
    /** Host side: the item's default components (as its settings give them in the game). */
    public Object componentForHost(class_9331<?> k) { return components.get(k); }
    public <T> class_1792 withComponentForHost(class_9331<T> k, T v) { components.put(k, v); return this; }
    
    public class_1792() { this(new class_1792.class_1793()); }
    /** item/Item.Settings */
    public static class class_1793 {
        public class_1793() {  }
        private int maxCount = 64;
        public class_1792.class_1793 method_7889(int n) { maxCount = n; return this; }  // maxCount
        public int maxCountForHost() { return maxCount; }
    }
}
