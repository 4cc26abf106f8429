// Stand-in for the game class class_2945 (entity/data/DataTracker): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/data/DataTracker */
public class class_2945 {
    public class_2945.class_2946[] field_13331;  // entries: one per tracked value, indexed in the order they were added
    public void method_12779(java.util.List<class_2945.class_7834<?>> l) { }  // writeUpdatedEntries
    /**
     * Every class here shares one id counter, while the game numbers tracked data per entity
     * class, so ids from this stub do not match the game's.
     */
    public static <T> class_2940<T> method_12791(Class<? extends class_9221> c, class_2941<T> h) { return new class_2940<>(); }  // registerData
    private final java.util.Map<class_2940<?>, Object> values = new java.util.LinkedHashMap<>();
    private final class_9221 owner;
    public class_2945(class_9221 owner, java.util.Map<class_2940<?>, Object> v) {
        this.owner = owner;
        values.putAll(v);
        field_13331 = new class_2946[values.size()];
        int i = 0;
        // Each entry's index is its insertion order, whereas the game places each entry at its
        // data's id.
        for (class_2940<?> k : values.keySet()) { field_13331[i] = new class_2946<>(i, k, this); i++; }
    }
    public class_2945() { this(null, java.util.Map.of()); }
    public <T> T method_12789(class_2940<T> k) { @SuppressWarnings("unchecked") T v = (T) values.get(k); return v; }  // get
    public <T> void method_12778(class_2940<T> k, T v) { if (!java.util.Objects.equals(values.put(k, v), v) && owner != null) owner.method_5674(k); }  // set
    /** entity/data/DataTracker.Entry */
    public static class class_2946<T> {
        private final int index; private final class_2940<?> data; private final class_2945 tracker;
        class_2946(int index, class_2940<?> data, class_2945 tracker) { this.index = index; this.data = data; this.tracker = tracker; }
        public class_2946() { this(0, null, null); }
        @SuppressWarnings("unchecked") public T method_12794() { return tracker == null ? null : (T) tracker.values.get(data); }  // get
        public class_2940 method_12797() { return data; }  // getData
        @SuppressWarnings({"unchecked", "rawtypes"}) public class_2945.class_7834 method_46359() { return new class_7834(index, data == null ? null : data.comp_2328(), method_12794()); }  // toSerialized
    }
    /** entity/data/DataTracker.SerializedEntry */
    public static class class_7834<T> {
        private final int id; private final class_2941<T> handler; private final T value;
        public class_7834(int id, class_2941<T> handler, T value) { this.id = id; this.handler = handler; this.value = value; }
        public class_7834() { this(0, null, null); }
        public void method_46361(class_9129 a0) { }  // write
        public static class_2945.class_7834 method_46362(class_9129 a0, int a1) { return null; }  // fromBuf
        public int comp_1115() { return id; }  // id
        public class_2941<T> comp_1116() { return handler; }  // handler
        public T comp_1117() { return value; }  // value
    }
    /** entity/data/DataTracker.Builder */
    public static class class_9222 {
        private final class_9221 owner;
        private final java.util.Map<class_2940<?>, Object> values = new java.util.LinkedHashMap<>();
        public class_9222(class_9221 owner) { this.owner = owner; }
        public class_9222() { this(null); }
        public <T> class_2945.class_9222 method_56912(class_2940<T> k, T v) { values.put(k, v); return this; }  // add
        /**
         * Unlike the game's builder, this one does not check that every id slot was filled.
         */
        public class_2945 method_56911() { return new class_2945(owner, values); }  // build
    }
}
