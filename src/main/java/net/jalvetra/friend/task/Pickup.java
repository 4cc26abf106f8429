/*
 * Chases an item entity reported by who.брошеноМне(). claims checks that it rests, lies within
 * ДАЛЬ and is not yet in reach, and begin captures it together with the start tick. tick keeps the
 * gaze on it and re-sends the legs at most every ПЕРЕПОСЛАТЬ ticks until it is in reach, then
 * stops and waits. done ends the chase when the item is gone, ДОЛЬШЕ ticks pass or it drifts
 * beyond ДАЛЬ + 4, and end marks a timed-out item with броски().недойти so it is not chased again.
 */
package net.jalvetra.friend.task;

import java.util.Locale;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.mind.Settings;
import net.minecraft.class_1542;
import net.minecraft.class_2338;

/**
 * Поднять то, что только что бросил игрок: идёт к брошенному предмету, пока не
 * дотянется до него. Через {@link #ДОЛЬШЕ} тиков погоню бросает.
 */
public final class Pickup implements Task {
    static final int RANK = 3;

    /**
     * Claim radius. done allows 4 more blocks (12), so a small drift does not end the chase at
     * once.
     */
    static final double ДАЛЬ = 8;
    /** Сколько тиков гнаться, прежде чем бросить. */
    static final int ДОЛЬШЕ = 200;

    private class_1542 что;
    /**
     * с is the start tick taken from field_6012; послалВ is the tick of the last send.
     */
    private int с, послалВ;
    /** Дотянулся ли хоть раз — для строки в логе. */
    private boolean дотянулся;
    private class_2338 куда;

    static final int ПЕРЕПОСЛАТЬ = 20;

    @Override public String name() { return "поднимает, что ты бросил"; }
    @Override public int rank() { return RANK; }

    @Override
    public boolean claims(BoryaEntity who) {
        class_1542 e = who.брошеноМне();
        // Цветок-мусор не поднимает.
        return e != null && лежит(e) && !достаёт(who, e) && e.method_5739(who) <= ДАЛЬ
                && !who.method_6113() && !who.цветокМусор(e);
    }

    @Override
    public void begin(BoryaEntity who) {
        что = who.брошеноМне();
        с = who.field_6012;
        // Half of Integer.MIN_VALUE makes the first tick's difference large and positive without
        // overflowing, so the first send happens at once.
        послалВ = Integer.MIN_VALUE / 2;
        дотянулся = false;
        куда = null;
    }

    @Override
    public void tick(BoryaEntity who) {
        // Item gone: tick does nothing, and done reports the end.
        if (что == null || !что.method_5805()) return;
        // Смотрит на предмет.
        Gaze.глазами(who, что);
        // Дотянулся — дальше не идём.
        if (достаёт(who, что)) {
            if (!дотянулся) { дотянулся = true;
                McFriend.LOGGER.info("Боря: дотянулся до {} — жду, когда можно поднять",
                 что.method_6983().method_7964().getString());
 }
            // Stops on every tick while in reach; picking up does not happen in this task.
            who.stop();
            return;
        }
        if (who.field_6012 - послалВ >= ПЕРЕПОСЛАТЬ) {
            // Не пересылать, пока предмет лежит там же, куда послан.
            if (who.цельХода() != null && куда != null
                    && что.method_24515().method_10262(куда) <= 1.5 * 1.5) return;
            куда = что.method_24515();
            boolean пошёл = who.sendTo(куда);
            // Recorded even when sendTo refused, so a failed send is retried only after
            // ПЕРЕПОСЛАТЬ ticks.
            послалВ = who.field_6012;
            McFriend.LOGGER.info("Боря: иду за {}, до неё {} бл{}",
                    что.method_6983().method_7964().getString(),
                    String.format(Locale.ROOT, "%.1f", что.method_5739(who)),
                    пошёл ? "" : " — ноги не пошли");
 }
    }

    @Override
    public void end(BoryaEntity who) {
        who.stop();
        Gaze.отпустить(who, что);
        // Не дошёл за ДОЛЬШЕ — запомнить, чтобы за этим предметом больше не гоняться.
        if (что != null && что.method_5805() && who.field_6012 - с > ДОЛЬШЕ) {
            McFriend.LOGGER.info("Боря: за {} не дошёл за 10 с (до неё {} бл{}), бросаю",
                    что.method_6983().method_7964().getString(),
                    String.format(Locale.ROOT, "%.1f", что.method_5739(who)),
                    дотянулся ? ", дотягивался" : "");
            who.броски().недойти(что);
        }
        что = null;
    }

    @Override
    public boolean done(BoryaEntity who) {
        return что == null || !что.method_5805()
                || who.field_6012 - с > ДОЛЬШЕ
                || что.method_5739(who) > ДАЛЬ + 4;
    }

    @Override public String doing() { return "идёт за вещью"; }

    static boolean лежит(class_1542 e) {
        // Resting means on the ground or moving slower than 0.1 per tick (squared speed under
        // 0.01).
        return e.method_24828() || e.method_18798().method_1027() < 0.01;
    }

    /** Достаёт сам — в пределах подбора. */
    static boolean достаёт(BoryaEntity who, class_1542 e) {
        double рука = Settings.get().pickupReach();
        // The entity box, grown by the reach sideways and 0.5 vertically, must touch the item's
        // box. claims needs this to be false, so an item already in reach is not chased.
        return who.method_5829().method_1009(рука, 0.5, рука).method_994(e.method_5829());
    }
}
