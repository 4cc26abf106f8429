/*
 * Works through a grove's planting list one hole at a time. start copies the whole plan from
 * Grove.план, and tick takes holes from the front of the list, walks to each through SendThrottle,
 * and calls Grove.посадить. After each attempt it waits PAUSE_TICKS before the next hole. A hole
 * that cannot be reached within TO_HOLE_TICKS is dropped. GroveTask calls start once, tick until
 * it returns true, and then stop and reset.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Пошаговая посадка рощи: идёт к очередной лунке, сажает и через паузу —
 * к следующей.
 */
final class SaplingPlanter {

    static final double REACH = 4.0;
    static final int PAUSE_TICKS = 12;
    /** Сколько тиков даётся, чтобы дойти до одной лунки. */
    static final int TO_HOLE_TICKS = 400;

    private final List<Grove.Planting> plan = new ArrayList<>();
    private Grove.Planting current;
    private int pause;
    private int startTick;
    private int planted;
    private final SendThrottle sender = new SendThrottle();

    /** Взять план посадки рощи целиком. */
    void start(class_3218 w, BoryaEntity e, Grove grove) {
        reset();
        // The plan is copied, so removing holes as they are taken does not change Grove's own
        // list.
        plan.addAll(grove.план(w, e, e.method_59922()));
        McFriend.LOGGER.info("Боря: роща — сажать {} лунок, саженцев с собой {}",
                plan.size(), Grove.вМешке(e));
    }

    boolean isEmpty() { return plan.isEmpty() && current == null; }

    int planted() { return planted; }

    void reset() {
        plan.clear();
        current = null;
        pause = 0;
        planted = 0;
        sender.сброс();
    }

    void stop(BoryaEntity e) {
        if (sender.идёт(e)) e.stop();
    }

    /**
     * Шаг. {@code true} — лунок больше нет.
     * Лунку, до которой не дошёл за отведённое время, бросает и берёт следующую.
     */
    boolean tick(class_3218 w, BoryaEntity e, Grove grove) {
        // During the pause after a planting, tick only counts down. Each planted hole therefore
        // takes at least 12 extra ticks.
        if (pause > 0) { pause--; return false; }
        if (current == null) {
            if (plan.isEmpty()) return true;
            // Holes are taken in plan order, and each new hole restarts its timeout and throttle.
            current = plan.remove(0);
            startTick = e.field_6012;
            sender.сброс();
        }
        class_2338 subject = current.где().get(0);
        /* Для нескольких клеток цель смещена от угла первой на (1, 0.5, 1). */
        class_243 subjectPos = current.где().size() > 1
                ? class_243.method_24954(subject).method_1031(1.0, 0.5, 1.0)
                : class_243.method_24953(subject);
        // Distance is measured from method_33571 to the target point and compared with REACH,
        // which is 4 blocks.
        if (e.method_33571().method_1022(subjectPos) > REACH) {
            if (e.field_6012 - startTick > TO_HOLE_TICKS) {
                McFriend.LOGGER.info("Боря: роща — до лунки {} не дошёл, следующая",
                        subject.method_23854());
                // The hole is dropped without planting and without a pause, so the next hole
                // starts on the following tick.
                current = null;
                return false;
            }
            sender.к(e, subject, subjectPos, 1.5);
            return false;
        }
        stop(e);
        // The hole counts toward planted only when посадить reports success. A failed hole is
        // still consumed, and the pause still applies.
        if (grove.посадить(w, e, current)) planted++;
        current = null;
        pause = PAUSE_TICKS;
        return false;
    }
}
