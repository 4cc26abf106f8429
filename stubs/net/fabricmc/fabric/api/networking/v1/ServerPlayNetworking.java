// Stand-in for Fabric API's ServerPlayNetworking (net.fabricmc.fabric.api.networking.v1): the server's receivers
// of client payloads, and sending payloads to a player's client. A payload sent to the player of this process's
// connection reaches the client receiver registered for its type; with no client running
// (class_310.method_1551() is null) or no such receiver, the client cannot receive it and it is dropped.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** Registers the handler for one client-to-server payload type; false if that type already has one. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playC2S().get(type) == null) {
            throw new IllegalArgumentException("Cannot register a handler: payload type " + type + " is not registered (client to server)");
        }
        return LocalConnection.SERVER.putIfAbsent(type,
                (payload, player) -> handler.receive((T) payload, new Context(player.field_13995, player))) == null;
    }

    /** Whether the player's client can receive payloads of this type. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return player != null && player == LocalConnection.player && class_310.method_1551() != null
                && LocalConnection.CLIENT.containsKey(type);
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_8710.class_9154<?> type = payload.method_56479();  // getId
        if (PayloadTypeRegistry.playS2C().get(type) == null) {
            throw new IllegalArgumentException("Payload type " + type + " is not registered (server to client)");
        }
        if (canSend(player, type)) LocalConnection.CLIENT.get(type).accept(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** What a handler gets with a payload: the server and the player whose client sent it. */
    public record Context(MinecraftServer server, class_3222 player) {
    }
}
