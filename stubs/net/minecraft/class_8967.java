// Stand-in for the game class class_8967 (block/enums/TrialSpawnerState): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/enums/TrialSpawnerState */
public enum class_8967 {
    field_47385;
}
