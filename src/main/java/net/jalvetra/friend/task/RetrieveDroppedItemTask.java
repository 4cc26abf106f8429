/*
 * Picks up ore Borya's companion dropped underground, taking the item from подЗемлёй().обронил()
 * when UndergroundOreFinder.свободен allows it. begin registers a wish for exactly that entity,
 * tick looks at it and walks toward it through a SendThrottle, and done ends when the item is gone
 * or WAIT_TICKS have passed. On a timeout with the item still alive, end reports it through
 * недостал.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1542;

/**
 * Подбирает руду, которую ты обронил под землёй.
 */
public final class RetrieveDroppedItemTask implements Task {

    static final int RANK = 11;
    /** Сколько тиков даётся на то, чтобы подобрать руду. */
    static final int WAIT_TICKS = 15 * 20;

    private class_1542 item;
    private int startTick;
    private final SendThrottle carrier = new SendThrottle();

    @Override public String name() { return "подбирает твою руду"; }
    @Override public String doing() { return "идёт за рудой"; }
    @Override public int rank() { return RANK; }

    @Override public boolean claims(BoryaEntity who) {
        // While current, the claim lasts only as long as the picked item is alive.
        if (who.tasks().current() == this) return item != null && item.method_5805();
        return who.подЗемлёй().обронил() != null && Cave.свободен(who);
    }

    @Override public void begin(BoryaEntity who) {
        item = who.подЗемлёй().обронил();
        startTick = who.field_6012;
        carrier.сброс();
        if (item == null) return;
        class_1542 pickup = item;
        // The filter accepts only this entity, and the wish expires 40 ticks after the task's own
        // limit in world time.
        who.хочу("твоя руда", it -> it == pickup, who.method_37908().method_8510() + WAIT_TICKS + 40);
        McFriend.LOGGER.info("Боря: под землёй — ты обронил руду ({}), подберу: {}",
                pickup.method_6983().method_7964().getString(), pickup.method_24515().method_23854());
    }

    @Override public void tick(BoryaEntity who) {
        if (item == null || !item.method_5805()) return;
        Gaze.глазами(who, item);
        // Within reach, walking stops and no new move is sent this tick.
        if (Pickup.достаёт(who, item)) { who.stop(); return; }
        carrier.к(who, item.method_24515(), item.method_19538(), 1.5);
    }

    @Override public boolean done(BoryaEntity who) {
        return item == null || !item.method_5805() || who.field_6012 - startTick > WAIT_TICKS;
    }

    @Override public void end(BoryaEntity who) {
        who.stop();
        who.неХочу("твоя руда");
        if (item == null) return;
        Gaze.отпустить(who, item);
        // Only a timeout with the item still alive counts as out of reach; a picked-up item ends
        // quietly.
        if (item.method_5805() && who.field_6012 - startTick > WAIT_TICKS) {
            // Не успел подобрать: руда остаётся лежать.
            who.подЗемлёй().недостал(item);
            McFriend.LOGGER.info("Боря: под землёй — твою руду не достать, оставляю: {}", item.method_24515().method_23854());
        }
        item = null;
    }
}
