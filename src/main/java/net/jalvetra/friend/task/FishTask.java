/*
 * Runs Borya through a small state machine when a fish is given or thrown to him. claims() decides
 * whether to start, begin() picks the first state, tick() runs that state, done() reports the end
 * and end() cleans up. If a gift is already pending, he goes straight to СМОТРИТ: the fish goes
 * into his left hand and he looks at it. Otherwise he first walks (ИДЁТ) to a thrown fish lying
 * within 8 blocks until a gift shows up. After watching the hand he looks at the giver for ГЛЯДЕТЬ
 * ticks, then speaks and stays in ГОВОРИТ while the speech bubble is his.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Боря берёт подаренную рыбу в руку, смотрит на неё, потом глядит на
 * дарителя и говорит «я в деле». Брошенную рядом рыбу сперва идёт поднять.
 */
public final class FishTask implements Task {

    static final int RANK = 11;
    static final int СМОТРЕТЬ = 60;
    static final int ГЛЯДЕТЬ = 40;
    /**
     * Caps, in ticks, the wait for the gaze to reach the hand; done() also reuses this value as
     * the give-up distance while walking.
     */
    static final int ДОВЕРНУТЬСЯ = 12;
    static final int ДОЛЬШЕ = 200;
    /**
     * Period, in ticks counted from с, between checks of whether the thrower has moved.
     */
    static final int ТЫ_КАЖДЫЕ = 10;
    /**
     * Pause in ticks after giving up because the thrower left; claims() refuses until field_6012
     * reaches неИдтиДо.
     */
    static final int НЕ_ВОЗВРАЩАТЬСЯ = 40;
    static final float ПРИЩУР_СЕКУНД = 12.0F;
    /** Шанс выпадения рыбы из левой руки. */
    private static final float ВЫПАДЕТ = 0.085F;

    private enum FishState {
        /** идёт к лежащей рыбе */
        ИДЁТ,
        /** держит рыбу, смотрит на неё */
        СМОТРИТ,
        /** держит рыбу, глядит на дарителя */
        ГЛЯДИТ,
        /** «я в деле» */
        ГОВОРИТ
    }

    private FishState шаг = FishState.СМОТРИТ;
    /** Лежащая рыба, к которой идёт. */
    private class_1542 рыба;
    /** Кто подарил рыбу — на него потом смотрим. */
    private class_1657 ты;
    /** Куда смотрим, пока держим рыбу. */
    private class_243 рука;
    /** Тик начала задачи. */
    private int с;
    private final SendThrottle посылка = new SendThrottle();
    /** С какого тика рыба в руке. */
    private int взялВ;
    /**
     * Tick at which the gaze reached the hand, or -1 while the eyes are still turning toward it.
     */
    private int смотритС;
    private int глядитС;
    private int неИдтиДо;
    /**
     * Forces done() to true in any state; set when the walk is abandoned or the line could not be
     * spoken.
     */
    private boolean кончил;

    @Override public String name() { return "рыба"; }
    @Override public int rank() { return RANK; }

    @Override
    public String doing() {
        return switch (шаг) {
            case ИДЁТ    -> "идёт к рыбе";
            case СМОТРИТ -> "смотрит на рыбу";
            case ГЛЯДИТ  -> "держит рыбу, глядит на тебя";
            case ГОВОРИТ -> "«я в деле»";
        };
    }

    @Override
    public boolean claims(final BoryaEntity who) {
        long сейчас = who.method_37908().method_8510();
        // Подарок уже есть — берёмся сразу.
        if (who.рыба().естьПодарок(сейчас)) {
            // With a gift pending, only being free and not already talking matter; the pause and
            // the fish's distance are ignored.
            return Flowers.свободен(who) && !who.bubble().говорит();
        }
        // Иначе — только после паузы, если ждёт рыбу, стоит с тобой
        // и брошенная рыба лежит рядом.
        return who.field_6012 >= неИдтиДо
                && who.рыба().ждёт(сейчас)
                && Follow.стоитСТобой(who)
                && лежит(who) != null;
    }

    /**
     * Брошенная ему рыба, что лежит не дальше 8 блоков и до которой он ещё
     * не достаёт; иначе {@code null}.
     */
    private static class_1542 лежит(BoryaEntity who) {
        class_1542 e = who.брошеноМне(FishGift::рыба);
        // If any check fails, the result is null, which claims() and begin() treat as no fish to
        // fetch.
        return e == null || !FishGift.рыба(e.method_6983()) || who.цветокМусор(e)
                || !Pickup.лежит(e) || Pickup.достаёт(who, e)
                || e.method_5739(who) > 8.0 ? null : e;
    }

    @Override
    public void begin(final BoryaEntity who) {
        с = who.field_6012;
        кончил = false;
        ты = null;
        рука = null;
        // Cleared so тыПошёл() never compares against a thrower position kept from an earlier run.
        тыБыл = null;
        if (who.рыба().естьПодарок(who.method_37908().method_8510())) {
            смотреть(who);
            return;
        }
        шаг = FishState.ИДЁТ;
        рыба = лежит(who);
        посылка.сброс();
    }

    @Override
    public void tick(final BoryaEntity who) {
        switch (шаг) {
            case ИДЁТ -> идёт(who);
            case СМОТРИТ -> смотрит(who);
            case ГЛЯДИТ -> глядит(who);
            case ГОВОРИТ -> { if (ты != null) Gaze.глазами(who, ты); }
        }
    }

    private void идёт(BoryaEntity who) {
        // Пока шёл, рыбу подарили — берём её.
        if (who.рыба().естьПодарок(who.method_37908().method_8510())) {
            смотреть(who);
            return;
        }
        // A missing or dead fish just idles here; done() then ends the walk.
        if (рыба == null || !рыба.method_5805()) return;
        // Бросивший ушёл — бросаем и какое-то время не возвращаемся.
        if (тыПошёл(who)) { неИдтиДо = who.field_6012 + НЕ_ВОЗВРАЩАТЬСЯ; кончил = true; return; }
        Gaze.глазами(who, рыба);
        // Within reach, navigation stops and each tick waits for the gift check above to succeed.
        if (Pickup.достаёт(who, рыба)) { who.stop(); return; }
        посылка.к(who, рыба.method_24515(), рыба.method_19538(), 1.5);
    }

    /** Где был бросивший рыбу при прошлой проверке. */
    private class_243 тыБыл;

    private boolean тыПошёл(BoryaEntity who) {
        // Samples only every ТЫ_КАЖДЫЕ ticks, e.g. with с = 100 at ticks 110, 120 and so on; a
        // fish without a player owner never counts as abandoned.
        if (!(рыба.method_24921() instanceof class_1657 бросил)
                || (who.field_6012 - с) % ТЫ_КАЖДЫЕ != 0) return false;
        class_243 где = бросил.method_19538();
        // The first sample only stores the position; moving more than 0.5 blocks between two
        // samples counts as leaving.
        boolean пошёл = тыБыл != null && где.method_1022(тыБыл) > 0.5;
        тыБыл = где;
        return пошёл;
    }

    private void смотреть(BoryaEntity who) {
        who.stop(); // посылка (если он шёл за рыбой) бросается

        var подарок = who.рыба().подарок();
        шаг = FishState.СМОТРИТ;
        ты = подарок.от();
        взялВ = who.field_6012;
        смотритС = -1;
        // В левую руку, без шанса выпасть.
        who.method_5673(class_1304.field_6171, подарок.что().method_46651(1));
        who.method_5946(class_1304.field_6171, 0.0F);
        // The gift is forgotten once taken, so claims() and идёт() do not start on it again.
        who.рыба().забыть();
        рука = гдеРука(who);
        who.eyes().смотреть(рука, false);
        who.eyes().выходка(3, ПРИЩУР_СЕКУНД);
        McFriend.LOGGER.info("Боря: держу рыбу, смотрю на неё");
    }

    /** Точка, где рыба в руке. */
    private static class_243 гдеРука(BoryaEntity who) {
        // Converts the body yaw from degrees to radians (π/180).
        float угол = who.field_6283 * 0.017453292F;
        double вперёд = 0.55, влево = 0.3;
        // Rotates 0.55 forward and 0.3 sideways by the yaw, at 58% of height; e.g. yaw 0 gives (x
        // + 0.3, y + 0.58·h, z + 0.55).
        return new class_243(
                who.method_23317() - class_3532.method_15374(угол) * вперёд
                        + class_3532.method_15362(угол) * влево,
                who.method_23318() + who.method_17682() * 0.58,
                who.method_23321() + class_3532.method_15362(угол) * вперёд
                        + class_3532.method_15374(угол) * влево);
    }

    private void смотрит(BoryaEntity who) {
        // Ждём, пока взгляд дойдёт до руки (или выйдет ДОВЕРНУТЬСЯ тиков),
        // потом смотрим на рыбу СМОТРЕТЬ тиков.
        if (смотритС < 0) {
            // E.g. if the fish was taken at tick 500, waiting stops when the eyes are on target or
            // at tick 512, whichever comes first.
            if (!who.eyes().наЦели() && who.field_6012 - взялВ < ДОВЕРНУТЬСЯ) return;
            смотритС = who.field_6012;
        }
        if (who.field_6012 - смотритС < СМОТРЕТЬ) return;

        Gaze.отпустить(who, рука);
        // A giver who is dead, missing or in another world is skipped, and the line is spoken at
        // once.
        if (ты == null || !ты.method_5805() || ты.method_37908() != who.method_37908()) { сказать(who); return; }
        шаг = FishState.ГЛЯДИТ;
        глядитС = who.field_6012;
        who.eyes().смотреть(ты);
    }

    private void глядит(BoryaEntity who) {
        Gaze.глазами(who, ты);
        if (who.field_6012 - глядитС >= ГЛЯДЕТЬ) сказать(who);
    }

    private void сказать(BoryaEntity who) {
        // If the remark is refused, the task ends without ever entering ГОВОРИТ.
        if (!Remark.сказать(who, Lines.РЫБА_В_ДЕЛЕ, this)) {
            McFriend.LOGGER.info("Боря: рыба, «я в деле» сказать не вышло");
            кончил = true;
            return;
        }
        McFriend.LOGGER.info("Боря: рыба — «я в деле»");
        шаг = FishState.ГОВОРИТ;
    }

    @Override
    public boolean done(BoryaEntity who) {
        if (кончил) return true;
        return switch (шаг) {
            /* Без подарка сдаётся, если рыбы нет, идёт дольше ДОЛЬШЕ тиков
               или рыба дальше 12 блоков. */
            case ИДЁТ -> !who.рыба().естьПодарок(who.method_37908().method_8510())
                    && (рыба == null || !рыба.method_5805()
                    || who.field_6012 - с > ДОЛЬШЕ || рыба.method_5739(who) > ДОВЕРНУТЬСЯ);
            // The watching states end only by moving to the next state, never through done().
            case СМОТРИТ, ГЛЯДИТ -> false;
            // Ends as soon as the speech bubble no longer belongs to this task.
            case ГОВОРИТ -> !who.bubble().моя(this);
        };
    }

    @Override
    public void end(final BoryaEntity who) {
        // Шёл к рыбе — остановиться.
        if (шаг == FishState.ИДЁТ) {
            who.stop();
            Gaze.отпустить(who, рыба);
        }
        who.рыба().забыть();
        // The eye effect started by выходка(3, …) in смотреть() is switched off only if that state
        // was reached.
        if (шаг != FishState.ИДЁТ) who.eyes().погасить(3);
        убратьИзРуки(who);
        Gaze.отпустить(who, рука);
        Gaze.отпустить(who, ты);
        рыба = null; ты = null; рука = null;
    }

    /** Убирает рыбу из левой руки. */
    public static void убратьИзРуки(final BoryaEntity who) {
        var в = who.method_6079();
        // Clears the left hand only when it holds a fish, so any other item stays.
        if (в.method_7960() || !FishGift.рыба(в)) return;
        who.method_5673(class_1304.field_6171, class_1799.field_8037);
        // The emptied slot gets the ВЫПАДЕТ drop chance back instead of the 0 set while holding.
        who.method_5946(class_1304.field_6171, ВЫПАДЕТ);
    }
}
