// Stand-in for the game class class_5321 (registry/RegistryKey): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/RegistryKey */
public class class_5321<T> {
    private final class_2960 registry, value;
    private class_5321(class_2960 registry, class_2960 value) { this.registry = registry; this.value = value; }
    public class_5321() { this(class_2960.method_60656("root"), class_2960.method_60656("unknown")); }
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> r, class_2960 v) { return new class_5321<>(r.value, v); }  // of
    public class_2960 method_29177() { return value; }  // getValue
    @Override public boolean equals(Object o) { return o instanceof class_5321<?> k && k.registry.equals(registry) && k.value.equals(value); }
    @Override public int hashCode() { return 31 * registry.hashCode() + value.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
