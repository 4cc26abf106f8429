/*
 * Carries an entity's route as a custom network payload. write and read handle the fields in one
 * fixed order, and CODEC binds them to the TYPE identifier "route". Each list is sent as a count
 * followed by its elements, and the optional goal as a presence flag followed by a position.
 */
package net.jalvetra.friend.debug;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Маршрут сущности для клиента: клетки пути и их виды, текущий шаг, цель (может не быть) и канал,
 * а также {@code millis} и {@code cells}.
 */
public record RouteReport(
        int entityId,
        List<class_2338> steps,
        List<Integer> kinds,
        int step,
        class_2338 goal,
        int channel,
        float millis,
        int cells
) implements class_8710 {

    /** без millis и cells — они равны нулю */
    public RouteReport(int entityId, List<class_2338> steps, List<Integer> kinds, int step,
                       class_2338 goal, int channel) {
        this(entityId, steps, kinds, step, goal, channel, 0.0F, 0);
    }

    public static final class_8710.class_9154<RouteReport> TYPE = new class_8710.class_9154<>(McFriend.id("route"));

    public static final class_9139<class_2540, RouteReport> CODEC =
            class_8710.method_56484(RouteReport::write, RouteReport::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * The field order here must match read exactly; a new field has to go in at the same place in
     * both.
     */
    private void write(class_2540 buf) {
        buf.method_10804(entityId);
        buf.method_10804(steps.size());
        for (class_2338 pos : steps) buf.method_10807(pos);
        buf.method_10804(kinds.size());
        // Kinds are read back with readByte, so a kind round-trips only within the signed byte
        // range; 200 would arrive as -56.
        for (int kind : kinds) buf.method_52997(kind);
        buf.method_10804(step);
        // A null goal writes only false, so the receiver reads no position.
        buf.method_52964(goal != null);
        if (goal != null) buf.method_10807(goal);
        buf.method_52997(channel);
        buf.method_52941(millis);
        buf.method_10804(cells);
    }

    private static RouteReport read(class_2540 buf) {
        int id = buf.method_10816();

        int stepCount = buf.method_10816();
        // The count read first sizes the list. The step and kind counts are independent, and
        // nothing checks that they match.
        List<class_2338> steps = new ArrayList<>(stepCount);
        for (int i = 0; i < stepCount; i++) steps.add(buf.method_10811());

        int kindCount = buf.method_10816();
        List<Integer> kinds = new ArrayList<>(kindCount);
        for (int i = 0; i < kindCount; i++) kinds.add((int) buf.readByte());

        int step = buf.method_10816();
        class_2338 goal = buf.readBoolean() ? buf.method_10811() : null;

        // The channel is read as one signed byte, like the kinds.
        int channel = buf.readByte();
        float millis = buf.readFloat();
        int cells = buf.method_10816();

        return new RouteReport(id, steps, kinds, step, goal, channel, millis, cells);
    }
}
