/*
 * A network payload carrying three held-key flags. CODEC pairs the private instance write with the
 * static read, which must consume the booleans in the same order: forward, sprint, jump.
 */
package net.jalvetra.friend.debug;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Пакет с удерживаемыми клавишами: forward — вперёд, sprint — бег, jump — прыжок.
 */
public record HoldKeys(boolean forward, boolean sprint, boolean jump) implements class_8710 {

    public static final class_9154<HoldKeys> TYPE = new class_9154<>(McFriend.id("hold_keys"));
    /**
     * The lambda lets the codec reach the private instance method write.
     */
    public static final class_9139<class_2540, HoldKeys> CODEC = class_8710.method_56484(
            (v, b) -> v.write(b), HoldKeys::read);

    @Override
    public class_9154<? extends class_8710> method_56479() {
        // Every instance returns the one shared TYPE.
        return TYPE;
    }

    private void write(class_2540 buf) {
        buf.method_52964(forward);
        buf.method_52964(sprint);
        buf.method_52964(jump);
    }

    private static HoldKeys read(class_2540 buf) {
        return new HoldKeys(buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
    }
}
