// Stand-in for the game class class_9135 (network/codec/PacketCodecs): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** network/codec/PacketCodecs */
public class class_9135 {
    public class_9135() {  }
    public static final class_9139<class_2540, com.mojang.authlib.GameProfile> field_49679 = class_9139.method_56438((p, b) -> { b.method_10814(p.getId().toString()); b.method_10814(p.getName()); }, b -> new com.mojang.authlib.GameProfile(java.util.UUID.fromString(b.method_19772()), b.method_19772()));  // GAME_PROFILE  // GAME_PROFILE
}
