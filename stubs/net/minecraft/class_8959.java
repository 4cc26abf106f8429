// Stand-in for the game class class_8959 (block/entity/Spawner): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/entity/Spawner */
public interface class_8959 {
    default void method_46408(class_1299 a0, class_5819 a1) { }  // setEntityType
}
