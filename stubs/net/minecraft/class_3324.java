// Stand-in for the game class class_3324 (server/PlayerManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/PlayerManager */
public class class_3324 {
    public void method_14581(class_2596 a0) { }  // sendToAll
    public void method_43514(class_2561 a0, boolean a1) { for (class_3222 p : players) p.method_7353(a0, a1); }  // broadcast: to every player, as his game message (the overlay flag passed on)
    private final net.minecraft.server.MinecraftServer server;
    private final java.util.List<class_3222> players = new java.util.ArrayList<>();
    public class_3324(net.minecraft.server.MinecraftServer s) { server = s; }
    public java.util.List<class_3222> method_14571() { return players; }  // getPlayerList
    public class_3222 method_14602(java.util.UUID id) { for (class_3222 p : players) if (p.method_5667().equals(id)) return p; return null; }  // getPlayer
    public class_3222 method_14566(String name) { for (class_3222 p : players) if (p.method_7334().getName().equals(name)) return p; return null; }  // getPlayer
}
