// Stand-in for Fabric API's networking implementation: the one play connection of this process, between the
// server and a client running beside it (as in a single-player game). It keeps the receivers of both sides by
// payload id; payloads are handed over as objects, not encoded. The host sets player (and teleported) when the
// player joins.
package net.fabricmc.fabric.impl.networking;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class LocalConnection {
    private LocalConnection() {
    }

    /** The server player whose client is the one in this process; null while nobody is connected. */
    public static volatile class_3222 player;

    /** The client's side of a teleport of player (the game's player-position packet); the host sets it with player. */
    public static volatile Runnable teleported;

    /** Server receivers (ServerPlayNetworking): each gets the payload and the sending player. */
    public static final Map<class_8710.class_9154<?>, BiConsumer<class_8710, class_3222>> SERVER = new ConcurrentHashMap<>();

    /** Client receivers (ClientPlayNetworking). */
    public static final Map<class_8710.class_9154<?>, Consumer<class_8710>> CLIENT = new ConcurrentHashMap<>();
}
