// Stand-in for the game class class_5691 (block/enums/Thickness): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/enums/Thickness */
public enum class_5691 {
    field_28065;
}
