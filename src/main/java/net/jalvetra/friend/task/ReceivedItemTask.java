/*
 * Reacts to an item just given to the entity. claims reads the received record from снаряжение,
 * begin puts one of the item in the field_6171 slot and turns the eyes to a point by the hand, and
 * tick waits for the eyes before saying thanks. сказать moves the task from СМОТРИТ to ГОВОРИТ,
 * done follows the bubble after that, and end takes the item back out of the hand.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3489;
import net.minecraft.class_3532;

/** Поглядел на то, что дали, и поблагодарил. */
public final class ReceivedItemTask implements Task {

    static final int RANK = 11;
    /**
     * Ticks spent looking at the hand before speaking.
     */
    static final int СМОТРЕТЬ = 10;
    static final int ДОВЕРНУТЬСЯ = 12;
    /** Сколько тиков мира полученное ждёт, пока его разглядят. */
    static final int ЖДЁТ = 60;

    /** Шанс выпадения предмета из руки после того, как его убрали. */
    private static final float ВЫПАДЕТ = 0.085f;

    private enum Step { СМОТРИТ, ГОВОРИТ }
    private Step шаг = Step.СМОТРИТ;

    /** От кого получил. */
    private class_1657 ты;
    /** Точка у руки, на которую смотрит. */
    private class_243 рука;
    /** Когда взял в руку. */
    private int взялВ;
    /** С какого тика смотрит на руку; -1 — ещё не начал. */
    private int смотритС;
    private boolean кончил;

    /** Можно, если свободен, стоит сам или занят деревом или этим же. */
    static boolean можно(BoryaEntity who) {
        // Besides being free or standing alone, it is allowed while Wood or another
        // ReceivedItemTask is current.
        return Flowers.свободен(who) || Follow.самСтоит(who)
                || who.tasks().current() instanceof Wood
                || who.tasks().current() instanceof ReceivedItemTask;
    }

    @Override public String name() { return "получил"; }
    @Override public int rank() { return RANK; }

    @Override
    public String doing() {
        return шаг == Step.СМОТРИТ ? "смотрит, что дали" : "говорит спасибо";
    }

    @Override
    public boolean claims(BoryaEntity who) {
        Снаряжение.Получено дали = who.снаряжение().получено();
        if (дали == null) return false;
        // Давно получил — не разглядывает, а сразу отвечает.
        if (who.method_37908().method_8510() - дали.когда() > ЖДЁТ) {
            // A record older than ЖДЁТ world ticks is forgotten and answered at once. claims then
            // returns false, so this side effect happens inside the claim check itself.
            who.снаряжение().забытьПолученное();
            who.ответить(дали.вид(), дали.от(), дали.метки());
            return false;
        }
        return можно(who) && !who.bubble().говорит();
    }

    @Override
    public void begin(BoryaEntity who) {
        Снаряжение.Получено дали = who.снаряжение().получено();
        шаг = Step.СМОТРИТ;
        кончил = дали == null;
        ты = null;
        рука = null;
        if (дали == null) return;

        who.stop();
        ты = дали.от();
        взялВ = who.field_6012;
        // -1 makes tick wait for the eyes before it starts counting СМОТРЕТЬ.
        смотритС = -1;
        // Берёт одну штуку в руку.
        who.method_5673(class_1304.field_6171, дали.что().method_46651(1));
        // Drop chance stays 0 while shown; убратьИзРуки raises it to ВЫПАДЕТ when the slot is
        // cleared.
        who.method_5946(class_1304.field_6171, 0.0f);
        рука = гдеРука(who);
        who.eyes().смотреть(рука, false);
    }

    /** Точка чуть впереди и сбоку, где рука держит полученное. */
    private static class_243 гдеРука(BoryaEntity who) {
        // Converts body yaw to radians, then moves 0.55 along (-sin, cos) and 0.3 along (cos, sin)
        // at 0.58 of method_17682. Example: yaw 0 gives x+0.3 and z+0.55, and 1.8 gives y+1.044.
        float угол = who.field_6283 * 0.017453292F;
        double вперёд = 0.55;
        double влево = 0.3;
        double справаX = class_3532.method_15362(угол);
        double справаZ = class_3532.method_15374(угол);
        return new class_243(
                who.method_23317() - class_3532.method_15374(угол) * вперёд + справаX * влево,
                who.method_23318() + who.method_17682() * 0.58,
                who.method_23321() + class_3532.method_15362(угол) * вперёд + справаZ * влево);
    }

    @Override
    public void tick(BoryaEntity who) {
        if (шаг == Step.ГОВОРИТ) {
            // Пока говорит — смотрит на тебя.
            if (ты != null) Gaze.глазами(who, ты);
            return;
        }

        // Ждёт, пока глаза дойдут до руки, но не дольше ДОВЕРНУТЬСЯ тиков.
        if (смотритС < 0) {
            // Example: the item is taken at 500. If the eyes arrive at 505, speaking starts at
            // 515; if they never arrive, the wait stops at 512 and speaking starts at 522.
            if (!who.eyes().наЦели() && who.field_6012 - взялВ < 12) return;
            смотритС = who.field_6012;
        }
        if (who.field_6012 - смотритС >= СМОТРЕТЬ) сказать(who);
    }

    private void сказать(BoryaEntity who) {
        Снаряжение.Получено дали = who.снаряжение().получено();
        // The record is forgotten before the null check, so it is used once even if the remark
        // then fails.
        who.снаряжение().забытьПолученное();
        if (дали == null) { кончил = true; return; }

        if (ты != null) who.eyes().смотреть(ты);
        // A refused remark ends the task without reaching ГОВОРИТ, so done does not wait on a
        // bubble.
        if (!Remark.сказать(who, дали.вид(), this, дали.метки())) {
            кончил = true;
            return;
        }
        шаг = Step.ГОВОРИТ;
    }

    @Override
    public boolean done(BoryaEntity who) {
        // In ГОВОРИТ the task lasts exactly as long as the bubble is its own.
        return кончил
                || шаг == Step.ГОВОРИТ && !who.bubble().моя(this);
    }

    @Override
    public void end(BoryaEntity who) {
        убратьИзРуки(who);
        Gaze.отпустить(who, рука);
        Gaze.отпустить(who, ты);
        ты = null;
        рука = null;
    }

    /** Убирает из руки то, что держал для показа. */
    public static void убратьИзРуки(BoryaEntity who) {
        class_1799 в =
                who.method_6079();
        // Clears the slot only for items in either tag or with a ToolReturnTask.род; anything else
        // held there stays.
        if (в.method_31573(class_3489.field_42611)
                || в.method_31573(class_3489.field_42612)
                || Инструменты.род(в) != null) {
            who.method_5673(class_1304.field_6171, class_1799.field_8037);
            who.method_5946(class_1304.field_6171, ВЫПАДЕТ);
        }
    }
}
