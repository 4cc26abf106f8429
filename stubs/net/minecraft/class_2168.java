// Stand-in for the game class class_2168 (server/command/ServerCommandSource): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/command/ServerCommandSource */
public class class_2168 implements class_2172, class_8839<class_2168> {
    /**
     * Stands for a command source that wraps either a player or a server with a given permission
     * level and no entity; with a player, the level is always 4, unlike the game, which takes the
     * player's own level. Feedback and errors only print to standard output.
     */
    public class_241 method_9210() { return player != null ? new class_241(player.method_36455(), player.method_36454()) : new class_241(); }  // getRotation: (pitch, yaw)
    private final class_3222 player;
    private final net.minecraft.server.MinecraftServer server;
    private final int level;
    public class_2168(class_3222 p) { player = p; server = p.field_13995; level = 4; }
    public class_2168(net.minecraft.server.MinecraftServer s, int lvl) { player = null; server = s; level = lvl; }
    public boolean method_9259(int l) { return level >= l; }  // hasPermissionLevel
    public class_3222 method_44023() { return player; }  // getPlayer
    public class_3222 method_9207() throws com.mojang.brigadier.exceptions.CommandSyntaxException { if (player == null) throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(new com.mojang.brigadier.LiteralMessage("A player is required to run this command here")).create(); return player; }  // getPlayerOrThrow
    public net.minecraft.server.MinecraftServer method_9211() { return server; }  // getServer
    public class_3218 method_9225() { return player != null ? player.method_51469() : server.method_30002(); }  // getWorld
    public class_243 method_9222() { return player != null ? player.method_19538() : class_243.field_1353; }  // getPosition
    public class_1297 method_9228() { return player; }  // getEntity
    public void method_9226(java.util.function.Supplier<class_2561> s, boolean broadcast) { System.out.println(s.get().getString()); }  // sendFeedback
    public void method_9213(class_2561 t) { System.out.println(t.getString()); }  // sendError
    
    public class_2168() { this(null, 0); }
}
