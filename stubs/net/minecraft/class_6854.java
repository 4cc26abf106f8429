// Stand-in for the game class class_6854 (client/render/FogShape): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/FogShape */
public enum class_6854 {
    field_36350;
}
