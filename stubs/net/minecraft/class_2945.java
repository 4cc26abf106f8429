// Stand-in for the game class class_2945 (entity/data/DataTracker): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/data/DataTracker */
public class class_2945 {
    public class_2945.class_2946[] field_13331;  // entries
    public void method_12779(java.util.List<class_2945.class_7834<?>> l) { }  // writeUpdatedEntries
    public static <T> class_2940<T> method_12791(Class<? extends class_9221> c, class_2941<T> h) { return new class_2940<>(); }  // registerData
    private final java.util.Map<class_2940<?>, Object> values = new java.util.LinkedHashMap<>();
    private final class_9221 owner;
    public class_2945(class_9221 owner, java.util.Map<class_2940<?>, Object> v) { this.owner = owner; values.putAll(v); }
    public class_2945() { this(null, java.util.Map.of()); }
    public <T> T method_12789(class_2940<T> k) { @SuppressWarnings("unchecked") T v = (T) values.get(k); return v; }  // get
    public <T> void method_12778(class_2940<T> k, T v) { if (!java.util.Objects.equals(values.put(k, v), v) && owner != null) owner.method_5674(k); }  // set
    /** entity/data/DataTracker.Entry */
    public static class class_2946<T> {
        public class_2946() {  }
        public T method_12794() { return null; }  // get
        public class_2940 method_12797() { return null; }  // getData
        public class_2945.class_7834 method_46359() { return null; }  // toSerialized
    }
    /** entity/data/DataTracker.SerializedEntry */
    public static class class_7834<T> {
        public class_7834() {  }
        public void method_46361(class_9129 a0) { }  // write
        public static class_2945.class_7834 method_46362(class_9129 a0, int a1) { return null; }  // fromBuf
        public int comp_1115() { return 0; }  // id
        public class_2941<T> comp_1116() { return null; }  // handler
        public T comp_1117() { return null; }  // value
    }
    /** entity/data/DataTracker.Builder */
    public static class class_9222 {
        private final class_9221 owner;
        private final java.util.Map<class_2940<?>, Object> values = new java.util.LinkedHashMap<>();
        public class_9222(class_9221 owner) { this.owner = owner; }
        public class_9222() { this(null); }
        public <T> class_2945.class_9222 method_56912(class_2940<T> k, T v) { values.put(k, v); return this; }  // add
        public class_2945 method_56911() { return new class_2945(owner, values); }  // build
    }
}
