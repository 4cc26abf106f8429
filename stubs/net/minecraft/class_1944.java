// Stand-in for the game class class_1944 (world/LightType): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/LightType */
public enum class_1944 {
    field_9282, field_9284;
}
