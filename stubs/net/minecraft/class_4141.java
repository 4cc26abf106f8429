// Stand-in for the game class class_4141 (entity/ai/brain/MemoryModuleState): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/brain/MemoryModuleState */
public enum class_4141 {
    field_18457, field_18458;
}
