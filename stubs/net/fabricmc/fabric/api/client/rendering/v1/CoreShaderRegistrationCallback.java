// Stand-in for Fabric API's CoreShaderRegistrationCallback (net.fabricmc.fabric.api.client.rendering.v1): fired when
// the client loads its core shaders, so listeners can add their own through the context.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.io.IOException;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2960;
import net.minecraft.class_293;
import net.minecraft.class_5944;

@FunctionalInterface
public interface CoreShaderRegistrationCallback {
    Event<CoreShaderRegistrationCallback> EVENT = new Event<>(listeners -> context -> {
        for (CoreShaderRegistrationCallback l : listeners) l.registerShaders(context);
    });

    void registerShaders(RegistrationContext context) throws IOException;

    interface RegistrationContext {
        void register(class_2960 id, class_293 vertexFormat, Consumer<class_5944> loadCallback) throws IOException;
    }
}
