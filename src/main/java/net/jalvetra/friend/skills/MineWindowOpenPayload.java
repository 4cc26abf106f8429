/*
 * Defines an empty network payload that only signals an event, registered under the id
 * "mine_window_open" through TYPE.
 */
package net.jalvetra.friend.skills;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

// Пустой пакет: сигнал об открытии окна шахты.
public record MineWindowOpenPayload() implements class_8710 {
    public static final class_8710.class_9154<MineWindowOpenPayload> TYPE =
            new class_8710.class_9154<>(McFriend.id("mine_window_open"));

    /**
     * write emits no bytes and read ignores the buffer, so every decode returns a fresh, equal
     * empty record.
     */
    public static final class_9139<class_2540, MineWindowOpenPayload> CODEC =
            class_8710.method_56484(MineWindowOpenPayload::write, MineWindowOpenPayload::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private void write(class_2540 buf) {
    }

    private static MineWindowOpenPayload read(class_2540 buf) {
        return new MineWindowOpenPayload();
    }
}
