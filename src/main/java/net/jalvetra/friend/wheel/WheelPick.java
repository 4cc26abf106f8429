/*
 * Network payload with the id "wheel_pick" that carries the chosen answer id and the кровать mark
 * of the wheel opening it answers. This lets a pick be matched to the WheelShow that produced it.
 */
package net.jalvetra.friend.wheel;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Выбор ответа на колесе: {@code id} ответа и {@code кровать} того открытия колеса, к которому он относится. */
public record WheelPick(String id, long кровать) implements class_8710 {
    public static final class_8710.class_9154<WheelPick> TYPE = new class_8710.class_9154<>(McFriend.id("wheel_pick"));
    public static final class_9139<class_2540, WheelPick> CODEC = class_8710.method_56484(
            (value, buf) -> value.write(buf), buf -> read(buf));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * The id string goes first, then the long mark, and read must consume them in that order.
     */
    private void write(class_2540 buf) {
        buf.method_10814(id);
        buf.method_52974(кровать);
    }

    private static WheelPick read(class_2540 buf) {
        return new WheelPick(buf.method_19772(), buf.readLong());
    }
}
