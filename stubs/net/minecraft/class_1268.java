// Stand-in for the game class class_1268 (util/Hand): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/Hand */
public enum class_1268 {
    field_5808, field_5810;
}
