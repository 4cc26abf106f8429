// Stand-in for the game class class_2945 (entity/data/DataTracker): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/data/DataTracker */
public class class_2945 {
    public class_2945() {  }
    public class_2945.class_2946[] field_13331;  // entries
    public <T> void method_12778(class_2940<T> k, T v) { }  // set
    public void method_12779(java.util.List<class_2945.class_7834<?>> l) { }  // writeUpdatedEntries
    public <T> T method_12789(class_2940<T> k) { return null; }  // get
    public static <T> class_2940<T> method_12791(Class<? extends class_9221> c, class_2941<T> h) { return new class_2940<>(); }  // registerData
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
        public class_9222() {  }
        public <T> class_2945.class_9222 method_56912(class_2940<T> k, T v) { return this; }  // add
    }
}
