// Stand-in for the game class class_2378 (registry/Registry): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/Registry */
public interface class_2378<T> extends Iterable<T> {
    default class_2960 method_10221(T v) { return null; }  // getId
    default T method_10223(class_2960 id) { return null; }  // get
    static <V, T extends V> T method_10230(class_2378<V> r, class_2960 id, T v) { if (r instanceof class_7922.Simple<V> s) s.put(id, v); return v; }  // register  // register
    default boolean method_10250(class_2960 a0) { return method_10223(a0) != null; }  // containsId
    default java.util.Optional<T> method_17966(class_2960 id) { return java.util.Optional.ofNullable(method_10223(id)); }  // getOrEmpty
    default T method_31140(class_5321<T> k) { return method_10223(k.method_29177()); }  // getOrThrow
    default java.util.Optional<class_6880.class_6883<T>> method_40264(class_5321<T> k) { return java.util.Optional.empty(); }  // getEntry
    default java.util.Optional<class_6885.class_6888<T>> method_40266(class_6862<T> t) { return java.util.Optional.empty(); }  // getEntryList
    default class_7225.class_7226<T> method_46771() { return new class_7225.class_7226<T>() { }; }  // getReadOnlyWrapper  // getReadOnlyWrapper
    default java.util.Iterator<T> iterator() { return java.util.Collections.emptyIterator(); }
}
