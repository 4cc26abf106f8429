/*
 * Runs a night-time task: find a target through findNearbyPlayer, walk toward it, stop and face
 * it, then try to say one remark before recording the request in the NightFightState that
 * who.шахта().сам() returns. The task runner calls claims, begin, tick, done and end. begin resets
 * every per-run field, and tick does the walking and the asking. Progress lives in
 * NightFightState, so done only reads проситсяДраться, and end can schedule a later retry when
 * another task displaces this one.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Ночью идёт к ближайшему игроку проситься тренироваться драться.
 * Подходит (или, если не дойти, говорит издалека), просится и держится рядом,
 * пока просится. Если игрока нет или он слишком далеко — отказывается.
 */
public final class AskToSparTask implements Task {
    static final int RANK = 11;

    /**
     * ПОДОШЁЛ is the gap that counts as arrived. НЕ_ДОГНАТЬ is the gap beyond which tick gives up.
     * НЕ_ДОЙТИ is how many ticks may pass without the gap shrinking before the request is made
     * from where the entity stands.
     */
    static final double ПОДОШЁЛ = 4.0;
    static final double НЕ_ДОГНАТЬ = 40.0;
    static final int НЕ_ДОЙТИ = 200;
    /** Сколько тиков пробуем сказать реплику, прежде чем считать, что попросились. */
    static final int СКАЗАТЬ_ПРОБУЕТ = 40;

    private class_1657 target;
    /**
     * -1 means no movement order of ours is active. Otherwise it is compared with who.trip() to
     * tell whether the current order is still the one this task sent.
     */
    private int trip = -1;
    private class_2338 tripTarget;
    private int sentAtTick;
    /**
     * closestDistance and closestDistanceTick track the best gap reached so far and when it was
     * reached, for stall detection.
     */
    private double closestDistance;
    private int closestDistanceTick;
    /** До какого тика пробуем сказать реплику. */
    private int sayUntilTick = -1;
    private String doingText = "";

    @Override public String name() {
        return "просится тренироваться";
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public String doing() {
        return doingText;
    }

    @Override
    public boolean claims(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218) || who.method_6113()
            || who.вОбмороке() || who.погиб()) return false;
        СамПросится сам = who.шахта().сам();
        /** Уже попросился — продолжаем держаться рядом. */
        if (сам.проситсяДраться()) return true;
        /** Иначе — если пора проситься драться. */
        return сам.пораДраться(who);
    }

    private static class_1657 findNearbyPlayer(BoryaEntity who) {
        // No range limit is applied here. tick rejects targets beyond НЕ_ДОГНАТЬ.
        return who.method_37908().method_8604(who.method_23317(), who.method_23318(), who.method_23321(),
            -1, игрок -> class_1301.field_6155.test(игрок) && игрок.method_5805());
    }

    @Override
    public void begin(BoryaEntity who) {
        this.target = findNearbyPlayer(who);
        this.trip = -1;
        this.tripTarget = null;
        this.sentAtTick = 0;
        this.closestDistance = Double.MAX_VALUE;
        this.closestDistanceTick = who.field_6012;
        this.sayUntilTick = -1;
        this.doingText = "идёт к тебе";
        who.шахта().сам().началНочью();
        McFriend.LOGGER.info("Боря: стемнело, мы наверху, я без дела — иду к тебе проситься тренироваться драться");
    }

    @Override
    public void tick(BoryaEntity who) {
        СамПросится сам = who.шахта().сам();
        // Search again when the target is missing, no longer passes method_5805, or is in another
        // world.
        if (target == null || !target.method_5805() || target.method_37908() != who.method_37908()) {
            target = findNearbyPlayer(who);
        }
        if (target == null) {
            /** Не к кому идти. */
            сам.неПопросилсяНочью(who, "тебя нет");
            return;
        }
        double до = who.method_5739(target);
        if (до > НЕ_ДОГНАТЬ) {
            /** Слишком далеко — не догоню. */
            сам.неПопросилсяНочью(who, "ты ушёл, пока я шёл к тебе");
            return;
        }
        // Only an improvement of more than 1.0 resets the stall clock. With closest at 10, a gap
        // of 9.5 leaves it unchanged, while 8.9 records a new best.
        if (до < closestDistance - 1.0) {
            closestDistance = до;
            closestDistanceTick = who.field_6012;
        }
        // For example, with the best gap recorded at tick 1000, at tick 1201 the difference is
        // 201, which exceeds 200, so walking stops.
        boolean недойти = who.field_6012 - closestDistanceTick > НЕ_ДОЙТИ;
        /** Подошёл, не дойти или уже просимся — дальше не идём. */
        boolean подошёл = до <= ПОДОШЁЛ || недойти || sayUntilTick >= 0;
        if (!подошёл) {
            doingText = "идёт к тебе";
            walkToTarget(who);
            return;
        }

        /** Встаём и смотрим на тебя. */
        stopMoving(who);
        Gaze.глазами(who, target);
        doingText = "просится";
        // The window is set once. Starting at tick 500 allows attempts until tick 540.
        if (sayUntilTick < 0) sayUntilTick = who.field_6012 + СКАЗАТЬ_ПРОБУЕТ;
        /** Просимся, пока не сказалось, — но не дольше СКАЗАТЬ_ПРОБУЕТ тиков. */
        boolean сказал = Remark.сказать(who, Lines.БОЙ_ПРОСИТСЯ_НОЧЬЮ, this);
        if (сказал || who.field_6012 >= sayUntilTick) {
            /** Попросился (или время вышло) — отмечаем и оповещаем; ответа не ждём. */
            сам.попросилсяНочью(who);
            сам.оповестить(who, target, "fight");
            McFriend.LOGGER.info("Боря: {} — прошусь тренироваться драться{}; ответа не жду, этой ночью сам не ложусь и держусь рядом",
                недойти && до > ПОДОШЁЛ ? "не дойти до тебя, говорю отсюда" : "подошёл",
                сказал ? "" : " (фразу сказать не вышло)");
        }
    }

    private void walkToTarget(BoryaEntity who) {
        class_2338 где = target.method_24515();
        // Skip re-sending while our order is active and either fewer than 20 ticks have passed or
        // method_10262 between the new and previous target positions is at most 2.25.
        boolean идёт = trip >= 0 && who.trip() == trip;
        if (идёт && (who.field_6012 - sentAtTick < 20
            || tripTarget != null && где.method_10262(tripTarget) <= 2.25)) return;
        // If sendTo fails, trip becomes -1, so the next tick tries again at once.
        trip = who.sendTo(где) ? who.trip() : -1;
        tripTarget = где;
        sentAtTick = who.field_6012;
    }

    private void stopMoving(BoryaEntity who) {
        // Only an order this task sent is stopped, so an order from elsewhere is left running.
        if (trip >= 0 && who.trip() == trip) who.stop();
        trip = -1;
        tripTarget = null;
    }

    @Override
    public boolean done(BoryaEntity who) {
        return !who.шахта().сам().проситсяДраться();
    }

    @Override
    public void end(BoryaEntity who) {
        stopMoving(who);
        Gaze.отпустить(who, target);
        /** Перебили другим таском, пока ещё просимся, — попросимся снова позже. */
        if (who.шахта().сам().проситсяДраться() && who.tasks().вытесняет() != null) {
            who.шахта().сам().проситьНочьюСнова();
            McFriend.LOGGER.info("Боря: просился тренироваться — перебили ({}), потом попрошусь снова",
                who.tasks().вытесняет().name());
        }
        // Clearing the target makes the next begin search afresh.
        target = null;
    }
}
