// Stand-in for the game class class_5455 (registry/DynamicRegistryManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/DynamicRegistryManager */
public interface class_5455 extends class_7225.class_7874 {
    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> k) { return new class_7922.Simple<>(); }  // get  // get
}
