/*
 * Registers, when the mod initializes, a listener on the server-stopping event that calls
 * Thinker.cancelAll, so no Thinker work stays pending while the server shuts down.
 */
package net.jalvetra.friend.stability;

import net.jalvetra.friend.move.Thinker;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

/**
 * Stability hooks wired on the Fabric server-lifecycle bus.
 */
public final class StabilityLifecycle implements ModInitializer {

    @Override
    public void onInitialize() {
        // Cancel all pending Thinker work before the server stops.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> Thinker.cancelAll());
    }
}
