// Stand-in for the game class class_2756 (block/enums/DoubleBlockHalf): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/enums/DoubleBlockHalf */
public enum class_2756 {
    field_12607, field_12609;
}
