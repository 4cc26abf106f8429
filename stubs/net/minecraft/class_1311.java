// Stand-in for the game class class_1311 (entity/SpawnGroup): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/SpawnGroup */
public enum class_1311 {
    field_6294, field_6302;
    public int method_6134() { return this == field_6302 ? 70 : 10; }  // getCapacity: monsters 70, creatures 10
}
