/*
 * Payload holding an array of cells, each packed into one long, sent whole by write and restored
 * by read under the id placed_marks.
 */
package net.jalvetra.friend.home;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Отмеченные поставленные клетки, каждая упакована в long. */
public record PlacedMarks(long[] cells) implements class_8710 {

    public static final class_8710.class_9154<PlacedMarks> TYPE =
            new class_8710.class_9154<>(McFriend.id("placed_marks"));

    public static final class_9139<class_2540, PlacedMarks> CODEC =
            class_8710.method_56484(PlacedMarks::write, (class_2540 buf) -> read(buf));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private void write(class_2540 buf) {
        // Written in one call; read takes no count argument, so the length travels inside the
        // encoded array.
        buf.method_10789(cells);
    }

    private static PlacedMarks read(class_2540 buf) {
        return new PlacedMarks(buf.method_33134());
    }
}
