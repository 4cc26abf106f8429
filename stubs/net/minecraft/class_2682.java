// Stand-in for the game class class_2682 (world/EmptyBlockView): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/EmptyBlockView */
public enum class_2682 implements class_1922 {
    field_12294;
}
