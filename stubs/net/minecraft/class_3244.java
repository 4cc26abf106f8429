// Stand-in for the game class class_3244 (server/network/ServerPlayNetworkHandler): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/network/ServerPlayNetworkHandler */
public class class_3244 extends class_8609 implements class_5629 {
    public void method_14363(double a0, double a1, double a2, float a3, float a4) {  // requestTeleport: the player to that place, turned to that yaw and pitch; his client's player follows
        player.method_5808(a0, a1, a2, a3, a4);
        Runnable client = net.fabricmc.fabric.impl.networking.LocalConnection.teleported;
        if (client != null && player == net.fabricmc.fabric.impl.networking.LocalConnection.player) client.run();
    }
    private final class_3222 player;
    public class_3244(class_3222 p) { player = p; }
    public class_3244() { this(null); }
    public class_3222 method_32311() { return player; }  // getPlayer
}
