// Stand-in for the game class class_746 (client/network/ClientPlayerEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/network/ClientPlayerEntity */
public class class_746 extends class_1657 {
    public class_746() {  }
    /** closeHandledScreen: as the game's close-screen packet, the server's player of this process closes his menu; then the client's menu and screen close. */
    @Override public void method_7346() {
        class_3222 server = net.fabricmc.fabric.impl.networking.LocalConnection.player;
        if (server != null) server.closedForHost();
        closeScreenForHost();
    }
    /** Host side: the game's closeScreen: the player's own menu is current again and the client shows no screen. */
    public void closeScreenForHost() {
        super.method_7346();
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 == this) client.method_1507(null);
    }
}
