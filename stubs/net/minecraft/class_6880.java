// Stand-in for the game class class_6880 (registry/entry/RegistryEntry): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/entry/RegistryEntry */
public interface class_6880<T> {
    default boolean method_40220(class_6862 a0) { return false; }  // isIn
    default boolean method_40225(class_5321 a0) { return false; }  // matchesKey
    default java.util.Optional<class_5321<T>> method_40230() { return java.util.Optional.empty(); }  // getKey
    default T comp_349() { return null; }  // value
    /** registry/entry/RegistryEntry.Reference */
    public static class class_6883<T> implements class_6880<T> {
        private T value;
        public class_6883() {  }
        private class_5321<T> key;
        /** Host side: an entry under a registry key. */
        public class_6883(class_5321<T> key) { this.key = key; }
        public java.util.Optional<class_5321<T>> method_40230() { return java.util.Optional.ofNullable(key); }  // getKey
        public boolean method_40225(class_5321 k) { return key != null && key.equals(k); }  // matchesKey
        public class_6883(T v) { value = v; }
        /** Host side: an entry holding its value under its registry key. */
        public class_6883(class_5321<T> key, T v) { this.key = key; value = v; }
        @Override public T comp_349() { return value; }  // value
    }
}
