// Stand-in for the game class class_3419 (sound/SoundCategory): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** sound/SoundCategory */
public enum class_3419 {
    field_15245, field_15248, field_15254;
}
