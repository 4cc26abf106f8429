// Stand-in for the game class class_2709 (network/packet/s2c/play/PositionFlag): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** network/packet/s2c/play/PositionFlag */
public enum class_2709 {
    ;
}
