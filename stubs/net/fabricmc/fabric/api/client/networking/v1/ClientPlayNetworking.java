// Stand-in for Fabric API's ClientPlayNetworking (net.fabricmc.fabric.api.client.networking.v1): the client's
// receivers of server payloads, and sending payloads to the server. A payload sent reaches the server receiver
// registered for its type, as sent by the player of this process's connection; with nobody connected or no such
// receiver it is dropped.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /** Registers the handler for one server-to-client payload type; false if that type already has one. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playS2C().get(type) == null) {
            throw new IllegalArgumentException("Cannot register a handler: payload type " + type + " is not registered (server to client)");
        }
        return LocalConnection.CLIENT.putIfAbsent(type,
                payload -> handler.receive((T) payload, new Context(class_310.method_1551()))) == null;
    }

    /** Whether the server can receive payloads of this type. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        return LocalConnection.player != null && LocalConnection.SERVER.containsKey(type);
    }

    public static void send(class_8710 payload) {
        class_8710.class_9154<?> type = payload.method_56479();  // getId
        if (PayloadTypeRegistry.playC2S().get(type) == null) {
            throw new IllegalArgumentException("Payload type " + type + " is not registered (client to server)");
        }
        class_3222 player = LocalConnection.player;
        if (player != null && canSend(type)) LocalConnection.SERVER.get(type).accept(payload, player);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** What a handler gets with a payload: the client. */
    public record Context(class_310 client) {
    }
}
