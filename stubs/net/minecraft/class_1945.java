// Stand-in for the game class class_1945 (world/ModifiableWorld): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/ModifiableWorld */
public interface class_1945 {
    default boolean method_8649(class_1297 a0) { return false; }  // spawnEntity
    default boolean method_8650(class_2338 a0, boolean a1) { return false; }  // removeBlock
    default boolean method_8651(class_2338 a0, boolean a1, class_1297 a2) { return false; }  // breakBlock
    default boolean method_8652(class_2338 a0, class_2680 a1, int a2) { return false; }  // setBlockState
    default boolean method_22352(class_2338 a0, boolean a1) { return method_8651(a0, a1, null); }  // breakBlock: breakBlock(pos, drop, null)
}
