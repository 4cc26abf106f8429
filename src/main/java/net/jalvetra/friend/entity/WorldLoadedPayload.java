/*
 * Declares an empty network message type with its own id and a codec that writes nothing and reads
 * back a new instance, so sending it carries only the signal itself.
 */
package net.jalvetra.friend.entity;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Empty payload announcing that the world has loaded. */
public record WorldLoadedPayload() implements class_8710 {
    /**
     * The id comes from McFriend.id with the path world_loaded.
     */
    public static final class_8710.class_9154<WorldLoadedPayload> TYPE =
            new class_8710.class_9154<>(McFriend.id("world_loaded"));

    public static final class_9139<class_2540, WorldLoadedPayload> CODEC =
            class_8710.method_56484((payload, buf) -> payload.write(buf), WorldLoadedPayload::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Writes no bytes, matching read, which consumes none.
     */
    private void write(class_2540 buf) { }

    private static WorldLoadedPayload read(class_2540 buf) {
        return new WorldLoadedPayload();
    }
}
