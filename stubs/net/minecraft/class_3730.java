// Stand-in for the game class class_3730 (entity/SpawnReason): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/SpawnReason */
public enum class_3730 {
    field_16462;
}
