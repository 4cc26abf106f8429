// Stand-in for the game class class_1934 (world/GameMode): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/GameMode */
public enum class_1934 {
    field_9215, field_9219, field_9220;
    public java.lang.String method_8381() { return new String[]{"survival","spectator","creative"}[ordinal()]; }  // getName
}
