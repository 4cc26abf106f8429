/*
 * Walks Borya to one furnace, loads ore from what he carries, keeps the fire going and takes his
 * ingots back, as a state machine advanced by repeated update calls. Each call first rechecks the
 * furnace, the shared IronFurnaceTask from who.запасЖелеза() and whether Borya is busy answering,
 * then runs one step: GO, TURN, PUT, WAIT. Every ending goes through finish, which records reason
 * and the final step and releases gaze and any walk this task started. Once DONE or FAILED is
 * reached, update returns true at once without touching the world again.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1268;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2609;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Сходить к печке, положить в неё руду из своей ноши, при нужде подтопить
 * и забрать готовые слитки.
 */
final class FurnaceTask {

    /**
     * GO walks, TURN faces the furnace, PUT loads ore, WAIT watches it; DONE and FAILED are
     * terminal.
     */
    enum Step { GO, TURN, PUT, WAIT, DONE, FAILED }
    /** Насколько близко по горизонтали надо подойти к печке. */
    static final double CLOSE_ENOUGH = 2.0;
    /** Сколько тиков даётся на то, чтобы дойти до печки. */
    static final int ARRIVE_TICKS = 1200;
    /** Как часто, в тиках, проверять печку, пока стоит рядом. */
    static final int LOOK_TICKS = 10;

    private final class_2338 furnace;
    private Step step = Step.GO;
    private int ticks;
    /**
     * -1 means this task has no walk in progress; otherwise it holds who.trip() from a successful
     * sendTo, so stop() is only called while that same trip is still current.
     */
    private int trip = -1;
    /**
     * World time before which approach will not dispatch again; set to now + 20 after every
     * attempt.
     */
    private long notBefore;
    /** Мировое время, после которого бросает идти; взводится на первом тике хода. */
    private long arriveBy = -1;
    /** Сколько раз не удалось отправиться к печке. */
    private int failures;
    /**
     * Reason given to the last finish; an empty string ends the task without a log line.
     */
    String reason = "";

    FurnaceTask(class_2338 furnace) {
        this.furnace = furnace.method_10062();
    }

    Step getStep() { return step; }

    /** {@code whose} — кому адресованы реплики у печки. Возвращает {@code true}, когда дело кончено. */
    boolean update(BoryaEntity who, class_3218 world, Object whose) {
        if (step == Step.DONE || step == Step.FAILED) return true;
        IronFurnaceTask ironTask = who.запасЖелеза();
        class_2609 f = Печка.тут(world, furnace);
        // These checks run before every step: a missing furnace fails, a positive долг ends as
        // DONE, and while who.отвечает() the step is held.
        if (f == null) return finish(who, Step.FAILED, "печки нет");
        if (ironTask.долг() > 0) return finish(who, Step.DONE, "ты забрал из печки");
        if (who.отвечает()) return false;
        class_243 here = class_243.method_24953(furnace);
        switch (step) {
            case GO -> {
                // The deadline is armed once, on the first GO tick: at world time 5000 it becomes
                // 6200.
                if (arriveBy < 0) arriveBy = world.method_8510() + ARRIVE_TICKS;
                if (approach(who, world)) {
                    // Only the task's own trip is stopped, not a walk started elsewhere.
                    if (trip >= 0 && who.trip() == trip) who.stop();
                    trip = -1;
                    step = Step.TURN;
                    ticks = 0;
                } else if (failures >= 3 || world.method_8510() > arriveBy) {
                    // Gives up after three failed dispatches or once the deadline has passed.
                    return finish(who, Step.FAILED, "не дошёл до печки");
                }
            }
            case TURN -> {
                Gaze.глазами(who, here);
                // Looks for at least 6 ticks, then moves on once the side angle is within 15, or
                // unconditionally at tick 30.
                if (++ticks >= 6 && (Gaze.вбокДо(who, here) <= 15 || ticks >= 30)) {
                    step = Step.PUT;
                    ticks = 0;
                }
            }
            case PUT -> {
                Gaze.глазами(who, here);
                // Кладёт недостающее до цели, но не больше, чем сырья в ноше.
                ironTask.пересчитать();
                IronPlanner.Plan plan = ironTask.расклад(who, world);
                // Amount still missing for the goal, capped by raw ore carried: наЦель 8, слитков
                // 2, вПечке 3 gives 3; with сырья 2 it becomes 2; a negative shortfall clamps to
                // 0.
                int от = Math.max(0, plan.наЦель - plan.слитков - plan.вПечке);
                от = Math.min(от, plan.сырья);
                if (от > 0) {
                    if (ironTask.плавит() == null) {
                        // A furnace is registered with начать only when nothing is smelting yet,
                        // and only if it is free.
                        if (!Печка.свободна(world, furnace))
                            return finish(who, Step.FAILED, "печка занята");
                        ironTask.начать(world, furnace);
                    }
                    // Asks for fuel covering both the ore already inside and the amount about to
                    // go in.
                    boolean greased = Печка.топить(who, world, f,
                            Печка.руды(f) + от);
                    // Fails only if no fuel went in and there is still no fire; if none of Borya's
                    // ore is inside, кончить is called first.
                    if (!greased && Печка.огня(world, f) <= 0) {
                        if (ironTask.моёВПечке() <= 0) ironTask.кончить();
                        return finish(who, Step.FAILED, "топить нечем");
                    }
                    // placed can fall short of от; both are logged.
                    int placed = Печка.положитьРуду(who, f, от);
                    ironTask.положилРуды(world, placed);
                    who.method_6104(class_1268.field_5808);
                    world.method_8396(null, furnace, class_3417.field_14574, class_3419.field_15245, 0.5f, 1.3f);
                    McFriend.LOGGER.info("Боря: железо — положил в печку {} сырья {} (хотел {}), огня хватает: {}",
                            furnace.method_23854(), placed, от, greased);
                }
                // Nothing smelting means nothing to wait for; otherwise WAIT starts with the next
                // call.
                if (ironTask.плавит() == null) return finish(who, Step.DONE, "плавить нечего");
                step = Step.WAIT;
                ticks = 0;
            }
            case WAIT -> {
                Gaze.глазами(who, here);
                // The waiting remark is said once, at tick 30, and the flag lives on ironTask
                // rather than on this task.
                if (++ticks == 30 && !ironTask.сказалУПечки()) {
                    ironTask.сказалУПечки(true);
                    Remark.сказать(who, Lines.ПЕЧКА_ЖДЁТ, whose);
                }
                // Everything below runs only every LOOK_TICKS ticks: 10, 20, 30 and so on.
                if (ticks % LOOK_TICKS != 0) return false;
                // Топливо забрали — подложить своё.
                if (ironTask.топливаЗабрали() > 0) {
                    // Fire is read before and after топить, so pushed tells whether fuel really
                    // went in, apart from what топить returned.
                    int до = Печка.огня(world, f);
                    boolean более = Печка.топить(who, world, f, Печка.руды(f));
                    boolean pushed = Печка.огня(world, f) > до;
                    if (pushed) {
                        Remark.сказать(who, Lines.ПЕЧКА_ТОПЛИВО, whose);
                        who.method_6104(class_1268.field_5808);
                        if (более) ironTask.топливоПодложил();
                    } else if (более) {
                        ironTask.топливоПодложил();
                    } else if (Печка.огня(world, f) <= 0) {
                        ironTask.долгЗаТопливо();
                        // No fuel added and no fire left: долгЗаТопливо is recorded and the task
                        // ends.
                        return finish(who, Step.DONE, "топливо забрали, топить нечем");
                    }
                }
                int руды = Печка.руды(f);
                // Takes no more than Borya's own share: 5 ingots in the furnace with 3 of his
                // gives 3.
                int needIn = Math.min(Печка.слитков(f), ironTask.моёВПечке());
                // Огонь погас при руде в печке: пробует подтопить.
                if (руды > 0 && Печка.огня(world, f) <= 0) {
                    // Relighting failure only ends the task when the fire stays out and there are
                    // no ingots to take.
                    if (!Печка.топить(who, world, f, руды)) {
                        if (Печка.огня(world, f) <= 0 && needIn <= 0)
                            return finish(who, Step.FAILED, "огонь погас, топить нечем");
                    }
                }
                IronPlanner.Plan когда = ironTask.расклад(who, world);
                // The first waiting need is covered by ingots takeable now plus слитковПодНеё:
                // первойЖдёт 4, needIn 3, слитковПодНеё 1 gives true.
                boolean hasOuttake = когда.первойЖдёт > 0
                        && (needIn + когда.слитковПодНеё) >= когда.первойЖдёт;
                // True when no ore is left in the furnace, or Borya's remaining share is no more
                // than he can take now.
                boolean дамFull = руды <= 0 || ironTask.моёВПечке() <= needIn;
                if (needIn > 0 && (hasOuttake || дамFull)) {
                    int was = Печка.взятьСлитки(who, f, needIn);
                    ironTask.забралСлитки(world, was);
                    who.method_6104(class_1268.field_5808);
                    world.method_8396(null, who.method_24515(), class_3417.field_15197, class_3419.field_15254, 0.3f, 1.2f);
                    McFriend.LOGGER.info("Боря: железо — взял из печки {} слитков, в печке моего ещё {}", was, ironTask.моёВПечке());
                    // Empty reason, so finish writes no second log line after the one above.
                    return finish(who, Step.DONE, "");
                }
                if (needIn <= 0 && дамFull) {
                    ironTask.кончить();
                    // Nothing to take and nothing more coming: the smelt is closed with кончить.
                    return finish(who, Step.DONE, "в печке моего нет");
                }
                // When the plan reports естьСейчас, the task ends as DONE without taking anything.
                if (когда.естьСейчас()) return finish(who, Step.DONE, "");
            }
            default -> {}
        }
        return false;
    }

    /** Закончить хождение к печке с данным итогом и причиной. */
    private boolean finish(BoryaEntity who, Step to, String reason) {
        this.reason = reason;
        this.step = to;
        release(who);
        if (!reason.isEmpty())
            McFriend.LOGGER.info("Боря: железо — у печки {}: {}", furnace.method_23854(), reason);
        return true;
    }

    /**
     * Package-visible, so it can also be called from outside; besides releasing gaze it stops the
     * walk only if it is still this task's trip.
     */
    void release(BoryaEntity who) {
        Gaze.отпустить(who, class_243.method_24953(furnace));
        if (trip >= 0 && who.trip() == trip) who.stop();
        trip = -1;
    }

    /** {@code true}, если уже у печки; иначе не чаще раза в секунду отправляет туда. */
    private boolean approach(BoryaEntity who, class_3218 world) {
        // dy is measured from the block's base, dx and dz from its centre; standing 1.5 east and 1
        // higher counts as arrived (1.5 ≤ 2.0, 1 < 2.5).
        double dy = who.method_23318() - furnace.method_10264();
        double dx = who.method_23317() - (furnace.method_10263() + 0.5);
        double dz = who.method_23321() - (furnace.method_10260() + 0.5);
        if (Math.hypot(dx, dz) <= CLOSE_ENOUGH && Math.abs(dy) < 2.5) return true;
        long now = world.method_8510();
        boolean walking = trip >= 0 && who.trip() == trip;
        // Dispatches only when not already on its own trip and the 20-tick pause has passed; a
        // missing spot or a refused sendTo raises failures, which GO caps at three.
        if (!walking && now >= notBefore) {
            class_2338 спот = ToolPlanner.гдеВстать(world, who, furnace);
            if (спот != null && who.sendTo(спот)) {
                trip = who.trip();
            }
            else {
                failures++;
            }
            notBefore = now + 20;
        }
        return false;
    }

}
