// Stand-in for the game class class_1713 (screen/slot/SlotActionType): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** screen/slot/SlotActionType */
public enum class_1713 {
    ;
}
