// Stand-in for the game class class_9135 (network/codec/PacketCodecs): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** network/codec/PacketCodecs */
public class class_9135 {
    public class_9135() {  }
    public static final class_9139 field_49679 = null;  // GAME_PROFILE
}
