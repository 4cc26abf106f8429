// Stand-in for the game class class_26 (world/PersistentStateManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/PersistentStateManager */
public class class_26 {
    public class_26() {  }
    public void method_125() { }  // save
    @SuppressWarnings("unchecked") public <T extends class_18> T method_17924(class_18.class_8645<T> t, String id) { return (T) states.computeIfAbsent(id, k -> t.constructor.get()); }  // getOrCreate  // getOrCreate
    private final java.util.Map<String, class_18> states = new java.util.HashMap<>();
}
