// Stand-in for the game class class_4050 (entity/EntityPose): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/EntityPose */
public enum class_4050 {
    field_18076, field_18078, field_18079, field_18081;
}
