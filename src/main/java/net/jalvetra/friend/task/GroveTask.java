/*
 * Runs a grove-planting job as a small state machine: ВЗЯТЬ fetches saplings from a chest, ИДТИ
 * walks to the grove centre, САЖАТЬ hands off to SaplingPlanter, and then either НАЗАД returns
 * leftovers to a chest or ДОМОЙ walks home. claims picks the chest, or the NO_CHEST marker when
 * the bag already has enough, and begin consumes that choice. tick advances one step per call
 * until finished is set. done can cut the walk or the planting short, and end records an
 * interrupted planting so the grove is finished later.
 */
package net.jalvetra.friend.task;

import java.util.Locale;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Посадить рощу: взять саженцы из сундука, прийти к роще, посадить по плану,
 * остаток вернуть в сундук.
 */
public final class GroveTask implements Task {

    static final int RANK = 1;
    public static final String БЕРЁТ = "берёт саженцы из сундука";
    public static final String САЖАЕТ = "сажает рощу";
    public static final String ДОМОЙ = "идёт домой";
    static final int CHECK_EVERY = 100;
    static final int WALK_LIMIT = 2400;
    static final double ARRIVED_DIST = 8;

    private enum Step { ВЗЯТЬ, ИДТИ, САЖАТЬ, НАЗАД, ДОМОЙ }

    private Step step = Step.ВЗЯТЬ;
    /** Сундук, из которого брать саженцы; {@link #NO_CHEST} — иду сажать с тем,
     *  что уже в сумке. */
    private class_2338 chosen;
    private boolean finished;
    private boolean backStarted;
    /**
     * Halved so that now - lastLook cannot overflow, and the very first claims call always passes
     * the CHECK_EVERY throttle.
     */
    private long lastLook = Long.MIN_VALUE / 2;
    /** Тик, с которого отсчитывается время на дорогу к роще. */
    private int startTick;

    private final ChestVisit chest = new ChestVisit();
    private final SendThrottle sender = new SendThrottle();
    private final SaplingPlanter planter = new SaplingPlanter();
    private final ИзРощиДомой walkHome = new ИзРощиДомой();

    @Override public String name() {
        return switch (step) {
            case ВЗЯТЬ -> БЕРЁТ;
            case НАЗАД -> "кладёт саженцы в сундук";
            case ДОМОЙ -> ДОМОЙ;
            default -> САЖАЕТ;
        };
    }
    @Override public int rank() { return RANK; }

    @Override public boolean claims(BoryaEntity e) {
        // While this task is running it keeps its claim until tick or begin sets finished.
        if (e.tasks().current() == this) return !finished;
        if (!(e.method_37908() instanceof class_3218 w) || !Grove.свободен(e)) return false;
        long now = w.method_8510();
        Grove grove = e.роща();
        /* Проверять не чаще раза в CHECK_EVERY тиков, пока роща не придержана. */
        if (now - lastLook < CHECK_EVERY && !grove.держит(now)) return chosen != null;
        lastLook = now;
        // This is cleared before the checks below, so an early false exit also leaves no stale
        // chest behind.
        chosen = null;

        HomeMemory.Home home = e.дом().дом();
        if (home == null || !grove.рядом(e) || !grove.пораСажать(w, e)) return false;
        /* Идти к сундуку, только если там есть саженцы, а в сумке их меньше,
         * чем нужно роще. */
        boolean fromChest = Grove.вСундуках(w, home) > 0
                && grove.надо(w) > Grove.клетокВМешке(e);
        // A null result from сундукССаженцами also makes claims return false.
        chosen = fromChest ? Grove.сундукССаженцами(w, home) : NO_CHEST;
        return chosen != null;
    }
    /**
     * A marker compared only by identity in begin, so its coordinates never reach ChestVisit.
     */
    private static final class_2338 NO_CHEST = new class_2338(0, -10000, 0);

    /** Саженцы при мне — идти к роще. */
    private void startWalk(BoryaEntity e) {
        step = Step.ИДТИ;
        // Restarts the WALK_LIMIT clock, so time spent at the chest is not counted against the
        // walk.
        startTick = e.field_6012;
        sender.сброс();
        Grove grove = e.роща();
        McFriend.LOGGER.info("Боря: роща — с собой {} саженцев, иду сажать в {}{}",
                Grove.вМешке(e), grove.середина().method_23854(),
                grove.досадить() ? " (досаживаю)" : "");
        if (Grove.тыРядом(e) && e.запасБлоков().уСвоегоДома(e)) {
            Remark.сказать(e, Lines.РОЩА_ИДУ, this, grove.метки());
        }
    }

    @Override public void begin(BoryaEntity e) {
        step = Step.ВЗЯТЬ;
        // A null choice, for example when begin follows a throttled claims call, ends the task on
        // its first tick.
        finished = chosen == null;
        backStarted = false;
        startTick = e.field_6012;
        sender.сброс();
        planter.reset();
        // Releases any hold on the grove, because the grove is now being worked.
        e.роща().отпустить();
        if (!finished) {
            if (chosen == NO_CHEST) startWalk(e);
            else {
                chest.начать(e, chosen);
                McFriend.LOGGER.info("Боря: роща — беру саженцы из сундука {}, с собой {}",
                        chosen.method_23854(), Grove.вМешке(e));
            }
        }
        // Clearing the choice makes a repeat claims call within CHECK_EVERY return false instead
        // of reusing a chest that was already spent.
        chosen = null;
    }

    @Override public void tick(BoryaEntity e) {
        if (finished || !(e.method_37908() instanceof class_3218 w)) return;
        Grove grove = e.роща();
        switch (step) {
            case ВЗЯТЬ -> {
                /* Взять столько, сколько роще нужно сверх уже лежащего в сумке. */
                ChestVisit.ChestStatus took = chest.тик(w, e, box ->
                        Grove.взять(e, box, grove.надо(w) - Grove.клетокВМешке(e)));
                if (took == ChestVisit.ChestStatus.ИДЁТ) return;
                // Any outcome except НЕ_ДОШЁЛ still proceeds if the bag holds saplings, even when
                // nothing new came from the chest. The walk only gives up when the chest was not
                // reached or the bag is empty.
                if (took != ChestVisit.ChestStatus.НЕ_ДОШЁЛ && Grove.вМешке(e) != 0) {
                    startWalk(e);
                    return;
                }
                McFriend.LOGGER.info("Боря: роща — из сундука ничего не взял ({})",
                        took == ChestVisit.ChestStatus.ГОТОВО ? "пусто" : "не дошёл");
                finished = true;
            }
            case ИДТИ -> {
                class_2338 center = grove.середина();
                if (center == null) {
                    goBack();
                } else {
                    // Only the horizontal distance to the block centre is used, and height is
                    // ignored. Example: at x 105.5 with the centre block at x 100 and the same z,
                    // dist is 5, which is within ARRIVED_DIST, so planting starts.
                    double dist = Math.hypot(e.method_23317() - (center.method_10263() + 0.5),
                            e.method_23321() - (center.method_10260() + 0.5));
                    if (dist <= ARRIVED_DIST) {
                        // The walk is stopped before planting starts, so SaplingPlanter begins
                        // from a standstill.
                        if (sender.идёт(e)) e.stop();
                        planter.start(w, e, grove);
                        step = Step.САЖАТЬ;
                        break;
                    }
                    /* Не дошёл за отведённое время — саженцы несу обратно. */
                    if (e.field_6012 - startTick > WALK_LIMIT) {
                        McFriend.LOGGER.info("Боря: роща — до рощи не дошёл, несу саженцы назад");
                        goBack();
                        break;
                    }
                    sender.к(e, center, class_243.method_24955(center), 2);
                }
            }
            case САЖАТЬ -> {
                if (!planter.tick(w, e, grove)) break;
                McFriend.LOGGER.info("Боря: роща — посадил {}, саженцев с собой {}",
                        planter.planted(), Grove.вМешке(e));
                // Planting reached the end of its plan, so the pending досадить mark is cleared.
                grove.досадить(false);
                if (Grove.вМешке(e) > 0) {
                    goBack();
                    break;
                }
                /* Руки пусты: если не у своего дома — идти домой. */
                if (!e.запасБлоков().уСвоегоДома(e)) {
                    step = Step.ДОМОЙ;
                    walkHome.начать(e);
                    break;
                }
                finished = true;
            }
            case НАЗАД -> {
                if (!backStarted) {
                    HomeMemory.Home home = e.дом().дом();
                    class_2338 chest = home == null ? null : Grove.сундукСМестом(w, e, home);
                    if (chest == null) { finished = true; return; }
                    this.chest.начать(e, chest);
                    backStarted = true;
                }
                if (chest.тик(w, e, box -> Box.move(e.bag(), box,
                        Grove::саженец, Integer.MAX_VALUE)) != ChestVisit.ChestStatus.ИДЁТ) {
                    McFriend.LOGGER.info("Боря: роща — остаток в сундук, с собой {}",
                            Grove.вМешке(e));
                    finished = true;
                }
            }
            case ДОМОЙ -> {
                if (walkHome.тик(w, e)) finished = true;
            }
        }
    }

    /** Отнести оставшиеся саженцы в сундук. */
    private void goBack() {
        step = Step.НАЗАД;
        // Resetting backStarted makes НАЗАД look for a chest with room on its first tick.
        backStarted = false;
    }

    @Override public boolean done(BoryaEntity e) {
        if (finished || !(e.method_37908() instanceof class_3218 w)) return true;
        /* Прерывается только по дороге и при посадке: пора бросать или льёт над рощей. */
        if (step != Step.ИДТИ && step != Step.САЖАТЬ) return false;
        return Grove.пораБросить(w, e) || Grove.льёт(w, e.роща().середина());
    }

    @Override public void end(BoryaEntity e) {
        Grove grove = e.роща();
        /* Перебили по дороге или посреди посадки, а саженцы ещё при мне —
         * досадить потом. */
        boolean interrupted = !finished && (step == Step.ИДТИ || step == Step.САЖАТЬ)
                && Grove.вМешке(e) > 0;
        if (interrupted) {
            grove.досадить(true);
            McFriend.LOGGER.info("Боря: роща — посадку перебили, с собой {} саженцев: досажу потом",
                    Grove.вМешке(e));
        }
        if (e.method_37908() instanceof class_3218 w) {
            // The chest is closed before the entity is stopped below, so it is not left open after
            // an interruption.
            chest.закрыть(w);
            /* Перебил дождь — придержать рощу. */
            if (interrupted && Grove.льёт(w, grove.середина())) grove.держать(w.method_8510());
            // After an interruption the throttle is reset so the next claims call re-checks at
            // once. Otherwise the task waits a full CHECK_EVERY.
            lastLook = interrupted ? Long.MIN_VALUE / 2 : w.method_8510();
        }
        chest.стоп(e);
        if (sender.идёт(e)) e.stop();
        planter.stop(e);
        planter.reset();
        walkHome.стоп(e);
        finished = false;
        // Returns to the first step, so the next begin starts clean.
        step = Step.ВЗЯТЬ;
    }

    /**
     * Reports the current step as a lowercase enum name, for example "сажать".
     */
    @Override public String doing() { return step.name().toLowerCase(Locale.ROOT); }
}
