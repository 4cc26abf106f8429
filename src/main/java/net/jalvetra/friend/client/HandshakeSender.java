/*
 * Sends one WorldLoadedPayload per world object, called each client tick. It sends only once both
 * client fields exist, no screen is open and the payload type can be sent.
 */
package net.jalvetra.friend.client;

import net.jalvetra.friend.entity.WorldLoadedPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

/**
 * Имеет смысл хендшейкать только когда прогрузились в мир.
 */
@Environment(EnvType.CLIENT)
public final class HandshakeSender {

    private HandshakeSender() {
    }

    /**
     * Compared by reference. Reset to null when either field is null, so joining again after
     * leaving sends a fresh payload.
     */
    private static Object lastWorld;

    public static void onTick(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) {
            lastWorld = null;
            return;
        }
        if (lastWorld == client.field_1687) return;
        if (client.field_1755 != null) return;
        // If the channel is unavailable, lastWorld stays unset and the check repeats on later
        // ticks.
        if (!ClientPlayNetworking.canSend(WorldLoadedPayload.TYPE)) return;
        lastWorld = client.field_1687;
        ClientPlayNetworking.send(new WorldLoadedPayload());
    }
}
