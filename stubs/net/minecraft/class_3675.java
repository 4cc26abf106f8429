// Stand-in for the game class class_3675 (client/util/InputUtil): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/util/InputUtil */
public class class_3675 {
    public class_3675() {  }
    public static final class_3675.class_306 field_16237 = new class_3675.class_306(class_3675.class_307.field_1668, -1);  // UNKNOWN_KEY
    public static class_3675.class_306 method_15981(java.lang.String a0) { return null; }  // fromTranslationKey
    public static final java.util.Set<Integer> heldForHost = new java.util.HashSet<>();  // the keys held down now
    public static boolean method_15987(long a0, int a1) { return heldForHost.contains(a1); }  // isKeyPressed
    /** client/util/InputUtil.Key */
    public static class class_306 {
        private final class_3675.class_307 type; private final int code;
        public class_306(class_3675.class_307 type, int code) { this.type = type; this.code = code; }
        public class_306() { this(class_3675.class_307.field_1668, -1); }
        public class_3675.class_307 method_1442() { return type; }  // getCategory
        public int method_1444() { return code; }  // getCode
    }
    /** client/util/InputUtil.Type */
    public enum class_307 {
        field_1668, field_1672;
    }
}
