/*
 * Records a container as its placer's own in the level's Book. When a block item whose block is
 * class_2343 is used, the clicked cell and its neighbour on the clicked face are queued, unless a
 * container is already there. At the end of the server tick, each queued cell that now holds a
 * container is marked OWN and logged, and the queue is emptied. The queue is static and shared by
 * every level.
 */
package net.jalvetra.friend.place;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1263;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_3218;

/**
 * Notes containers that players place as their own.
 */
public final class Watch {

    /** A spot to check at the end of the tick for a newly placed container. */
    private record Pending(class_3218 level, class_2338 pos, class_1657 who) {
    }

    /**
     * Filled during block use and drained at the end of every server tick; no entry survives a
     * tick.
     */
    private static final List<Pending> waiting = new ArrayList<>();

    private Watch() {
    }

    public static void register() {
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // Only server levels record ownership.
            if (level.field_9236 || !(level instanceof class_3218 world)) {
                return class_1269.field_5811;
            }
            var stack = player.method_5998(hand);
            if (!(stack.method_7909() instanceof class_1747 item)
                    || !(item.method_7711() instanceof class_2343)) {
                return class_1269.field_5811;
            }
            // The block may land in the clicked cell or in the one beside it.
            watch(world, hit.method_17777(), player);
            // Both cells stay queued; any of them that ends the tick holding a container is
            // recorded.
            watch(world, hit.method_17777().method_10093(hit.method_17780()), player);
            return class_1269.field_5811;
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> look());
    }

    private static void watch(class_3218 level, class_2338 pos, class_1657 who) {
        if (box(level, pos) != null) {
            // Already a container here, so this click is not placing it.
            return;
        }
        // The queued spot is the position returned by method_10062, so a later change to the hit's
        // position object cannot shift it.
        waiting.add(new Pending(level, pos.method_10062(), who));
    }

    private static void look() {
        if (waiting.isEmpty()) {
            return;
        }
        for (var entry : waiting) {
            // A cell still without a container, as when nothing was placed there, is dropped with
            // the rest when the queue is cleared.
            if (box(entry.level(), entry.pos()) == null) {
                continue;
            }
            Book.of(entry.level()).own(entry.pos(), Book.Whose.OWN);
            McFriend.LOGGER.info(
                    "Места: {} поставил ящик в {} — теперь он хозяйский",
                    entry.who().method_5477().getString(), entry.pos().method_23854());
        }
        waiting.clear();
    }

    private static class_1263 box(class_3218 level, class_2338 pos) {
        // Any block entity that is a class_1263 counts; anything else, or no block entity, gives
        // null.
        return level.method_8321(pos) instanceof class_1263 container ? container : null;
    }
}
