/*
 * Network payload that carries the packed bed positions built by BoryaBedSync.кровати. TYPE names
 * the channel. CODEC pairs write and read, which must stay symmetric: one long array out, one long
 * array back in.
 */
package net.jalvetra.friend.home;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Изголовья кроватей кумиров в мире — один список на всех игроков. */
public record BoryaBeds(long[] heads) implements class_8710 {

    public static final class_8710.class_9154<BoryaBeds> TYPE =
            new class_8710.class_9154<>(McFriend.id("borya_beds"));

    public static final class_9139<class_2540, BoryaBeds> CODEC = class_8710.method_56484(
            (value, buf) -> value.write(buf),
            BoryaBeds::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private void write(class_2540 buf) {
        buf.method_10789(heads);
    }

    private static BoryaBeds read(class_2540 buf) {
        return new BoryaBeds(buf.method_33134());
    }
}
