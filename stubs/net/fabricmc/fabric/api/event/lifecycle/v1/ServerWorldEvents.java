// Stand-in for Fabric API's ServerWorldEvents (net.fabricmc.fabric.api.event.lifecycle.v1): fired by the host
// when a world of the server has loaded.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class ServerWorldEvents {
    private ServerWorldEvents() {
    }

    public static final Event<Load> LOAD = new Event<>(listeners -> (server, world) -> {
        for (Load l : listeners) l.onWorldLoad(server, world);
    });

    @FunctionalInterface
    public interface Load {
        void onWorldLoad(MinecraftServer server, class_3218 world);
    }
}
