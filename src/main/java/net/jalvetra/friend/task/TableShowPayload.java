/*
 * Carries two flags, on and печка, under the "table_show" id. CODEC writes them in that order and
 * read takes them back in the same order, so the two methods must stay in step.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** The "table_show" payload: two flags, on and печка. */
public record TableShowPayload(boolean on, boolean печка) implements class_8710 {

    public static final class_8710.class_9154<TableShowPayload> TYPE =
            new class_8710.class_9154<>(McFriend.id("table_show"));

    public static final class_9139<class_2540, TableShowPayload> CODEC =
            class_8710.method_56484((p, buf) -> p.write(buf), TableShowPayload::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private void write(class_2540 buf) {
        buf.method_52964(on);
        buf.method_52964(печка);
    }

    private static TableShowPayload read(class_2540 buf) {
        // The first boolean read becomes on and the second becomes печка, mirroring write.
        return new TableShowPayload(buf.readBoolean(), buf.readBoolean());
    }
}
