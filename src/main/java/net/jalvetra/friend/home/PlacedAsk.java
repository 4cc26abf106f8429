/*
 * Request payload carrying only a radius, encoded and decoded by one paired write and read of a
 * single int under the id placed_ask.
 */
package net.jalvetra.friend.home;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Запрос отмеченных поставленных клеток в радиусе {@code radius}. */
public record PlacedAsk(int radius) implements class_8710 {

    public static final class_8710.class_9154<PlacedAsk> TYPE =
            new class_8710.class_9154<>(McFriend.id("placed_ask"));

    public static final class_9139<class_2540, PlacedAsk> CODEC =
            class_8710.method_56484(PlacedAsk::write, (class_2540 buf) -> read(buf));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private void write(class_2540 buf) {
        // Nothing bounds the radius here, so whatever value the sender holds is what read returns.
        buf.method_10804(radius);
    }

    private static PlacedAsk read(class_2540 buf) {
        return new PlacedAsk(buf.method_10816());
    }
}
