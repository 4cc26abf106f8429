/*
 * Network payload with the id "wheel_ask" that carries a single long, смотрю. НИКУДА
 * (Long.MIN_VALUE) stands for looking at nothing.
 */
package net.jalvetra.friend.wheel;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Запрос колеса: {@code смотрю} — на что смотрит игрок, либо {@link #НИКУДА}. */
public record WheelAsk(long смотрю) implements class_8710 {
    /** взгляд ни на что не направлен. */
    public static final long НИКУДА = Long.MIN_VALUE;

    public static final class_8710.class_9154<WheelAsk> TYPE = new class_8710.class_9154<>(McFriend.id("wheel_ask"));
    public static final class_9139<class_2540, WheelAsk> CODEC = class_8710.method_56484(
            (value, buf) -> value.write(buf), buf -> read(buf));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Writes the one long that read takes back; the two must stay in step.
     */
    private void write(class_2540 buf) {
        buf.method_52974(смотрю);
    }

    private static WheelAsk read(class_2540 buf) {
        return new WheelAsk(buf.readLong());
    }
}
