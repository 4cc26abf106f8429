/*
 * A packet from server to client with the chunks around Borya for the window. It carries the
 * entity id, a list of chunks, each with its position and three byte arrays for blocks, sky light
 * and block light, and the positions of chunks to drop. МирВокругБори.что builds it and
 * ОкноБориСервер.sendWorld sends it. write and read must keep the same field order.
 */
package net.jalvetra.friend.okno;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Чанки мира вокруг Бори для окна — блоки и свет, и список чанков, которые надо убрать.
 */
public record ОкноБориМир(int боря, List<ОкноБориМир.Кусок> куски,
        long[] убрать) implements class_8710 {

    /** Один чанк: где он, его блоки, свет неба и свет блоков. */
    public record Кусок(long где, byte[] блоки, byte[] небо, byte[] свет) {
    }

    public static final class_8710.class_9154<ОкноБориМир> TYPE =
            new class_8710.class_9154<>(McFriend.id("borya_window_world"));

    public static final class_9139<class_9129, ОкноБориМир> CODEC =
            class_9139.method_56437(ОкноБориМир::write, ОкноБориМир::read);

    private static void write(class_9129 buf, ОкноБориМир state) {
        // Layout: id, chunk count, then for each chunk a long position and three arrays, then the
        // removal count and that many longs.
        buf.method_10804(state.боря);
        buf.method_10804(state.куски.size());
        for (Кусок chunk : state.куски) {
            buf.method_52974(chunk.где);
            buf.method_10813(chunk.блоки);
            buf.method_10813(chunk.небо);
            buf.method_10813(chunk.свет);
        }
        buf.method_10804(state.убрать.length);
        for (long gone : state.убрать) buf.method_52974(gone);
    }

    private static ОкноБориМир read(class_9129 buf) {
        int borya = buf.method_10816();
        int count = buf.method_10816();
        List<Кусок> chunks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, so the position and the three arrays are
            // read in the order write put them.
            chunks.add(new Кусок(buf.readLong(), buf.method_10795(),
                    buf.method_10795(), buf.method_10795()));
        }
        // The length comes first, so the array is sized before its longs are read.
        long[] unload = new long[buf.method_10816()];
        for (int i = 0; i < unload.length; i++) unload[i] = buf.readLong();
        return new ОкноБориМир(borya, chunks, unload);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
