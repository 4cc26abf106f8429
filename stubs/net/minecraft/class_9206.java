// Stand-in for the game class class_9206 (block/enums/VaultState): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/enums/VaultState */
public enum class_9206 {
    field_48901;
}
