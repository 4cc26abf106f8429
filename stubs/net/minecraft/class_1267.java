// Stand-in for the game class class_1267 (world/Difficulty): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/Difficulty */
public enum class_1267 {
    field_5801, field_5802;
}
