/*
 * Defines a payload that carries a single on/off flag and is registered under the id "trace_mode".
 * CODEC writes it through write and rebuilds it through read.
 */
package net.jalvetra.friend.debug;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record TraceMode(boolean on) implements class_8710 {
    public static final class_8710.class_9154<TraceMode> TYPE = new class_8710.class_9154<>(McFriend.id("trace_mode"));

    public static final class_9139<class_2540, TraceMode> CODEC = class_8710.method_56484(
            (packet, buf) -> packet.write(buf),
            TraceMode::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * This must stay in step with read. Both handle exactly one boolean and nothing else.
     */
    private void write(class_2540 buf) { buf.method_52964(on); }

    private static TraceMode read(class_2540 buf) { return new TraceMode(buf.readBoolean()); }
}
