// Stand-in for the game class class_2464 (block/BlockRenderType): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/BlockRenderType */
public enum class_2464 {
    field_11456, field_11458;
}
