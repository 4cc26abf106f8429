// Stand-in for the game class class_4284 (datafixer/DataFixTypes): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** datafixer/DataFixTypes */
public enum class_4284 {
    field_45079;
}
