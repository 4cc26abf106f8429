/*
 * Shows off a given valuable item. begin() takes the first pending gift from who.ценности(), saves
 * the left-hand item and puts one copy of the gift there with no drop chance, aiming the eyes at
 * the hand point. tick() waits up to 12 ticks for the gaze to arrive and looks for 10 more ticks.
 * It then turns to the giver and speaks a remark built from the gift. Success records the gift as
 * said and moves to ГОВОРИТ; failure forgets the gift and ends. end() puts the saved item back and
 * releases both gazes.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Боря берёт подаренную ценную вещь в левую руку, смотрит на неё, потом на
 * дарителя и говорит про неё.
 */
public final class ValuableTask implements Task {

    static final int RANK = 11;
    private static final float ВЫПАДЕТ = 0.085F;

    private enum ValuableState { СМОТРИТ, ГОВОРИТ }

    private ValuableState шаг = ValuableState.СМОТРИТ;
    private ValuableNotices.PendingValuable подарок;
    private class_1657 ты;
    private class_243 рука;
    private class_1799 былоВЛевой = class_1799.field_8037;
    /**
     * True only between equipping the gift in begin() and restoring the hand in end(), so the hand
     * is restored exactly once.
     */
    private boolean держит;
    private int взялВ;
    private int смотритС;
    private boolean кончил;

    @Override public String name() { return "ценное"; }
    @Override public int rank() { return RANK; }

    @Override
    public String doing() {
        return шаг == ValuableState.СМОТРИТ ? "смотрит, что дали" : "говорит про ценное";
    }

    @Override
    public boolean claims(final BoryaEntity who) {
        // A ValuableTask that is already running keeps its claim even without a pending gift.
        if (who.tasks().current() instanceof ValuableTask) return true;
        return (Flowers.свободен(who) || Follow.самСтоит(who))
                && !who.bubble().говорит()
                && who.ценности().первый(who) != null;
    }

    @Override
    public void begin(final BoryaEntity who) {
        шаг = ValuableState.СМОТРИТ;
        кончил = false;
        держит = false;
        былоВЛевой = class_1799.field_8037;
        подарок = who.ценности().первый(who);
        // With no gift, it ends at once with nothing equipped, so end() leaves the hand alone.
        if (подарок == null) { кончил = true; return; }
        who.stop();
        ты = подарок.от();
        взялВ = who.field_6012;
        смотритС = -1;
        // Что было в левой руке — вернём в end().
        былоВЛевой = who.method_6079();
        who.method_5673(class_1304.field_6171, подарок.вещь().method_46651(1));
        who.method_5946(class_1304.field_6171, 0.0F);
        держит = true;
        who.показывать(true);
        рука = гдеРука(who);
        who.eyes().смотреть(рука, false);
    }

    /**
     * Same hand point as in FishTask: 0.55 forward and 0.3 sideways rotated by the yaw, at 58% of
     * height.
     */
    private static class_243 гдеРука(BoryaEntity who) {
        float угол = who.field_6283 * 0.017453292F;
        double вперёд = 0.55, влево = 0.3;
        return new class_243(
                who.method_23317() - class_3532.method_15374(угол) * вперёд
                        + class_3532.method_15362(угол) * влево,
                who.method_23318() + who.method_17682() * 0.58,
                who.method_23321() + class_3532.method_15362(угол) * вперёд
                        + class_3532.method_15374(угол) * влево);
    }

    @Override
    public void tick(final BoryaEntity who) {
        if (кончил) return;
        if (шаг == ValuableState.ГОВОРИТ) {
            if (ты != null) Gaze.глазами(who, ты);
            return;
        }
        // Ждём, пока взгляд дойдёт до руки (не дольше 12 тиков), потом ещё 10 тиков смотрим.
        if (смотритС < 0) {
            // E.g. if the gift was taken at tick 300, looking starts at the first tick the eyes
            // are on target, or at tick 312 at the latest.
            if (!who.eyes().наЦели() && who.field_6012 - взялВ < 12) return;
            смотритС = who.field_6012;
        }
        if (who.field_6012 - смотритС < 10) return;
        if (ты != null) who.eyes().смотреть(ты);
        var ц = who.ценности();
        if (!Remark.сказать(who, ValuableNotices.вид(подарок), this,
                ValuableNotices.метки(подарок), ValuableNotices.метки(подарок))) {
            // A refused remark forgets the gift so claims() does not pick it again.
            ц.забыть(подарок);
            кончил = true;
            return;
        }
        // Stamps the gift with the current world time once the remark is accepted.
        ц.сказал(подарок, who.method_37908().method_8510());
        шаг = ValuableState.ГОВОРИТ;
    }

    @Override
    public boolean done(final BoryaEntity who) {
        return кончил || (шаг == ValuableState.ГОВОРИТ && !who.bubble().моя(this));
    }

    @Override
    public void end(final BoryaEntity who) {
        if (держит) {
            держит = false;
            who.показывать(false);
            who.method_5673(class_1304.field_6171, былоВЛевой);
            // The restored item gets the ВЫПАДЕТ drop chance, not whatever chance it had before.
            who.method_5946(class_1304.field_6171, ВЫПАДЕТ);
            былоВЛевой = class_1799.field_8037;
        }
        Gaze.отпустить(who, рука);
        Gaze.отпустить(who, ты);
        ты = null; рука = null; подарок = null;
    }
}
