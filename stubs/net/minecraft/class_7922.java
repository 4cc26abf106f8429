// Stand-in for the game class class_7922 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public interface class_7922<T> extends class_2378<T> {
    /** Host side: a registry that keeps what is registered, in order. */
    class Simple<T> implements class_7922<T> {
        private final java.util.LinkedHashMap<class_2960, T> byId = new java.util.LinkedHashMap<>();
        private final java.util.IdentityHashMap<T, class_2960> ids = new java.util.IdentityHashMap<>();
        public void put(class_2960 id, T v) { byId.put(id, v); ids.put(v, id); }
        public T method_10223(class_2960 id) { return byId.get(id); }
        public class_2960 method_10221(T v) { return ids.getOrDefault(v, defaultIdForHost); }  // getId: an unregistered value reads as the default id
        private class_2960 defaultIdForHost;
        /** Host side: the default id a defaulted registry gives values it does not hold (null if none). */
        public Simple<T> defaultedForHost(String id) { defaultIdForHost = class_2960.method_60654(id); return this; }
        public java.util.Iterator<T> iterator() { return byId.values().iterator(); }
    }
}
