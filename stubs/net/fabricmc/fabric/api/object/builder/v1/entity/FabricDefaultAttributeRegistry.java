// Stand-in for Fabric API's FabricDefaultAttributeRegistry (net.fabricmc.fabric.api.object.builder.v1.entity):
// keeps the default attributes registered for each living entity type.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_5132;

public final class FabricDefaultAttributeRegistry {
    private static final Map<class_1299<?>, class_5132.class_5133> REGISTERED = new ConcurrentHashMap<>();

    private FabricDefaultAttributeRegistry() {
    }

    public static void register(class_1299<? extends class_1309> type, class_5132.class_5133 builder) {
        REGISTERED.put(type, builder);
    }

    /** Host side: the attributes registered for a type, or null; what the game's default-attribute lookup reads. */
    public static class_5132.class_5133 get(class_1299<?> type) {
        return REGISTERED.get(type);
    }
}
