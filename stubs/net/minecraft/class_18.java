// Stand-in for the game class class_18 (world/PersistentState): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/PersistentState */
public class class_18 {
    public class_18() {  }
    public class_2487 method_75(class_2487 a0, class_7225.class_7874 a1) { return null; }  // writeNbt
    public void method_80() { }  // markDirty
    /** world/PersistentState.Type */
    public static class class_8645<T extends class_18> {
        public final java.util.function.Supplier<T> constructor;
        public final java.util.function.BiFunction<class_2487, class_7225.class_7874, T> deserializer;
        public class_8645(java.util.function.Supplier<T> c, java.util.function.BiFunction<class_2487, class_7225.class_7874, T> d, class_4284 t) { constructor = c; deserializer = d; }
    }
}
