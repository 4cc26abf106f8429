// Stand-in for the game class class_124 (util/Formatting): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/Formatting */
public enum class_124 {
    field_1054, field_1060, field_1061, field_1063, field_1065, field_1080;
}
