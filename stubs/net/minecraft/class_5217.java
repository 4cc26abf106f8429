// Stand-in for the game class class_5217 (world/WorldProperties): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/WorldProperties */
public interface class_5217 {
    default boolean method_156() { return false; }  // isRaining
    default boolean method_203() { return false; }  // isThundering
}
