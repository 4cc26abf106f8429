/*
 * Carries a friend mob's pathfinding picture as a custom network payload: the path it walks and
 * the index of its next node, the path it tried towards a shelved ore, its mining target (may be
 * absent), and the rejected and queued ores. write and read handle the fields in one fixed order,
 * and CODEC binds them to the TYPE identifier "path". Each list is sent as a count followed by its
 * positions, and the target as a presence flag followed by a position.
 */
package net.jalvetra.friend.debug;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_11;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Пути друга для клиента: по какому идёт и какой узел следующий, какой пробовал к отложенной
 * руде, цель (может не быть), отвергнутые и ждущие руды.
 */
public record PathReport(
        int entityId,
        List<class_2338> route,
        int nextNode,
        List<class_2338> attempt,
        class_2338 target,
        List<class_2338> rejected,
        List<class_2338> queued
) implements class_8710 {

    public static final class_8710.class_9154<PathReport> TYPE = new class_8710.class_9154<>(McFriend.id("path"));

    public static final class_9139<class_2540, PathReport> CODEC =
            class_8710.method_56484(PathReport::write, PathReport::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /** Клетки узлов пути по порядку; нет пути — пустой список. */
    public static List<class_2338> pointsOf(class_11 path) {
        if (path == null) return List.of();
        // method_38 is the node count and method_31032 the block position of node i.
        List<class_2338> points = new ArrayList<>(path.method_38());
        for (int i = 0; i < path.method_38(); i++) points.add(path.method_31032(i));
        return points;
    }

    /** The field order here must match read exactly. */
    private void write(class_2540 buf) {
        buf.method_10804(entityId);
        writePoints(buf, route);
        buf.method_10804(nextNode);
        writePoints(buf, attempt);
        // A null target writes only false, so the receiver reads no position.
        buf.method_52964(target != null);
        if (target != null) buf.method_10807(target);
        writePoints(buf, rejected);
        writePoints(buf, queued);
    }

    private static PathReport read(class_2540 buf) {
        int id = buf.method_10816();
        List<class_2338> route = readPoints(buf);
        int nextNode = buf.method_10816();
        List<class_2338> attempt = readPoints(buf);
        class_2338 target = buf.readBoolean() ? buf.method_10811() : null;
        List<class_2338> rejected = readPoints(buf);
        List<class_2338> queued = readPoints(buf);
        return new PathReport(id, route, nextNode, attempt, target, rejected, queued);
    }

    private static void writePoints(class_2540 buf, List<class_2338> points) {
        buf.method_10804(points.size());
        for (class_2338 pos : points) buf.method_10807(pos);
    }

    private static List<class_2338> readPoints(class_2540 buf) {
        int count = buf.method_10816();
        List<class_2338> points = new ArrayList<>(count);
        for (int i = 0; i < count; i++) points.add(buf.method_10811());
        return points;
    }
}
