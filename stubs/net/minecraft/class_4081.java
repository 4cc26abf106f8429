// Stand-in for the game class class_4081 (entity/effect/StatusEffectCategory): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/effect/StatusEffectCategory */
public enum class_4081 {
    field_18272;
}
