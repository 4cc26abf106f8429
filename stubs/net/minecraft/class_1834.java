// Stand-in for the game class class_1834 (item/ToolMaterials): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ToolMaterials */
public enum class_1834 implements class_1832 {
    field_8922, field_8923, field_8927, field_8929, field_8930;
}
