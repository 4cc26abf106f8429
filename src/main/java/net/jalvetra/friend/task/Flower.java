/*
 * Runs the flower task: he walks to a flower that was tossed to him and lies nearby. Once a gift
 * is queued in who.цветы(), he stops, takes one copy into his second hand, looks at it, and then
 * either speaks a remark or only pulls a face. шаг moves from ИДЁТ to СМОТРИТ to ГОВОРИТ; tick
 * dispatches on it, and done decides for each step when to stop. Each step asks Flowers.ждёт,
 * which drops expired gifts, so a waiting gift always pre-empts walking. end clears the queue,
 * empties the hand and releases every gaze target.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3489;
import net.minecraft.class_3532;

/**
 * Цветок, брошенный Боре: подойти к нему, взять в руку, посмотреть и сказать про него фразу —
 * или просто сделать лицо. Какую фразу сказать, выбирает {@link Flowers}.
 */
public final class Flower implements Task {

    static final int RANK = 11;
    /** Столько тиков смотрит на цветок, прежде чем сказать. */
    static final int СМОТРЕТЬ = 10;
    /** Дальше этого от цветка — не идти за ним. */
    static final int ДОВЕРНУТЬСЯ = 12;
    /** Не дольше стольких тиков идти за цветком. */
    static final int ДОЛЬШЕ = 200;
    /** Раз в столько тиков следить, не ушёл ли ты. */
    static final int ТЫ_КАЖДЫЕ = 10;
    /** Столько тиков после «ты ушёл» не идти к цветку снова. */
    static final int НЕ_ВОЗВРАЩАТЬСЯ = 40;
    /** Шанс выпадения из второй руки, когда цветок оттуда убран. */
    private static final float ВЫПАДЕТ = 0.085f;

    private enum Step { ИДЁТ, СМОТРИТ, ГОВОРИТ }

    /**
     * Starts as СМОТРИТ; begin sets ИДЁТ unless a gift is already waiting.
     */
    private Step шаг = Step.СМОТРИТ;
    /**
     * Set only on the walking path; null while looking at a gift.
     */
    private class_1542 цветок;
    /**
     * Giver of the first gift; stays null on the walking path, so ГОВОРИТ then has no one to look
     * at.
     */
    private class_1657 ты;
    /** Где держит цветок — туда и смотрит. */
    private class_243 рука;
    /** Где ты был при прошлой проверке — чтоб понять, ушёл ли ты. */
    private class_243 тыБыл;
    /**
     * Tick at begin; it anchors the ДОЛЬШЕ timeout and the phase of the every-ТЫ_КАЖДЫЕ check.
     */
    private int с;
    private final SendThrottle посылка = new SendThrottle();
    /**
     * Tick the flower went into the hand; it caps the wait for the eyes at 12 ticks.
     */
    private int взялВ;
    /**
     * -1 means the eyes have not settled yet, and смотрит waits for them.
     */
    private int смотритС;
    /** До какого тика не идти за брошенным цветком снова. */
    private int неИдтиДо;
    /**
     * Ends the task from any step; done checks it first.
     */
    private boolean кончил;

    @Override
    public String name() { return "цветок"; }

    @Override
    public int rank() { return RANK; }

    @Override
    public String doing() {
        return switch (шаг) {
            case ИДЁТ -> "идёт к цветку";
            case СМОТРИТ -> "смотрит на цветок";
            case ГОВОРИТ -> "говорит про цветок";
        };
    }

    @Override
    public boolean claims(BoryaEntity who) {
        // A waiting gift takes priority and only needs him free and not speaking; a lying flower
        // also needs the cool-down to be over and him to be standing with you.
        if (who.цветы().ждёт(who.method_37908().method_8510())) {
            return Flowers.свободен(who) && !who.bubble().говорит();
        }
        if (who.field_6012 < неИдтиДо) return false;
        return Follow.стоитСТобой(who) && лежит(who) != null;
    }

    /** Брошенный ему цветок, что лежит рядом и до которого он ещё не дотянулся. */
    private static class_1542 лежит(BoryaEntity who) {
        // The kind is checked again on the entity's own stack. A flower he can already reach
        // yields null, and so does anything farther than 8 blocks.
        class_1542 e = who.брошеноМне(s -> Flowers.вид(s) != null);
        return e != null && Flowers.вид(e.method_6983()) != null
                && !who.цветокМусор(e)
                && Pickup.лежит(e)
                && !Pickup.достаёт(who, e)
                && e.method_5739(who) <= 8.0 ? e : null;
    }

    @Override
    public void begin(BoryaEntity who) {
        // ты, рука and тыБыл are cleared so a previous run cannot leak a gaze target or a stale
        // position into this one.
        с = who.field_6012;
        кончил = false;
        ты = null;
        рука = null;
        тыБыл = null;
        if (who.цветы().ждёт(who.method_37908().method_8510())) {
            смотреть(who);
            return;
        }
        шаг = Step.ИДЁТ;
        цветок = лежит(who);
        // The throttle is reset so the first path request to the new flower is not held back.
        посылка.сброс();
    }

    @Override
    public void tick(BoryaEntity who) {
        switch (шаг) {
            case ИДЁТ -> идёт(who);
            case СМОТРИТ -> смотрит(who);
            case ГОВОРИТ -> {
                // Only keeps his eyes on the giver; done ends the step once the bubble is no
                // longer this task's.
                if (ты != null) Gaze.глазами(who, ты);
            }
        }
    }

    private void идёт(BoryaEntity who) {
        // A gift arriving mid-walk switches straight to looking.
        if (who.цветы().ждёт(who.method_37908().method_8510())) {
            смотреть(who);
            return;
        }
        // A missing or dead item just idles here; done ends the task on the same condition.
        if (цветок == null || !цветок.method_5805()) return;
        if (тыПошёл(who)) {
            // Ты ушёл — бросить цветок и какое-то время к нему не возвращаться.
            неИдтиДо = who.field_6012 + НЕ_ВОЗВРАЩАТЬСЯ;
            кончил = true;
            return;
        }
        Gaze.глазами(who, цветок);
        // Once in reach he stands and waits for the gift to be queued, or for the ДОЛЬШЕ timeout.
        if (Pickup.достаёт(who, цветок)) {
            who.stop();
            return;   // дотянулся — стоим
        }
        посылка.к(who, цветок.method_24515(), цветок.method_19538(), 1.5);
    }

    /** Сдвинулся ли бросивший цветок: проверяем раз в {@link #ТЫ_КАЖДЫЕ} тиков. */
    private boolean тыПошёл(BoryaEntity who) {
        // Only a player-thrown item is tracked; for anything else the giver never counts as
        // leaving.
        if (!(цветок.method_24921() instanceof class_1657 был)) return false;
        // Samples only at offsets 0, 10, 20… ticks from с.
        if ((who.field_6012 - с) % ТЫ_КАЖДЫЕ != 0) return false;
        class_243 где = был.method_19538();
        // Сдвинулся больше чем на полблока — ушёл.
        boolean пошёл = тыБыл != null && где.method_1022(тыБыл) > 0.5;
        тыБыл = где;
        return пошёл;
    }

    private void смотреть(BoryaEntity who) {
        who.stop();
        Flowers.Gift первый = who.цветы().первый();
        шаг = Step.СМОТРИТ;
        ты = первый.от();
        взялВ = who.field_6012;
        смотритС = -1;
        вРуку(who, первый.что());
        // Computed once from the body yaw at this moment and not updated if he turns.
        рука = гдеРука(who);
        // Смотрим на цветок в руке.
        who.eyes().смотреть(рука, false);
    }

    /** Взять один цветок во вторую руку. */
    private void вРуку(BoryaEntity who, class_1799 что) {
        // Exactly one item is held, whatever the count of the gift.
        who.method_5673(class_1304.field_6171, что.method_46651(1));
        // Пока держит — не роняет.
        who.method_5946(class_1304.field_6171, 0.0f);
    }

    /** Где сейчас рука с цветком, по его корпусу. */
    private static class_243 гдеРука(BoryaEntity who) {
        // Degrees to radians. Yaw 0 gives sin 0 and cos 1, so the point is x+0.3, z+0.55, at 0.58
        // of his height.
        float угол = who.field_6283 * 0.017453292f;  // по корпусу, не по голове
        double вперёд = 0.55, влево = 0.3;
        return new class_243(
                who.method_23317() - class_3532.method_15374(угол) * вперёд + class_3532.method_15362(угол) * влево,
                who.method_23318() + who.method_17682() * 0.58,
                who.method_23321() + class_3532.method_15362(угол) * вперёд + class_3532.method_15374(угол) * влево);
    }

    private void смотрит(BoryaEntity who) {
        if (смотритС < 0) {
            // Ждём, пока глаза дойдут до цели, но не дольше 12 тиков.
            if (!who.eyes().наЦели() && who.field_6012 - взялВ < 12) return;
            смотритС = who.field_6012;
        }
        // Eyes settle at tick 205, so the remark comes at tick 215.
        if (who.field_6012 - смотритС >= СМОТРЕТЬ) сказать(who);
    }

    private void сказать(BoryaEntity who) {
        Flowers цветы = who.цветы();
        // Gifts may expire while he looks; he then ends quietly, with no face.
        if (!цветы.ждёт(who.method_37908().method_8510())) {   // цветок уже не ждёт
            кончил = true;
            return;
        }
        // Read before выбрать so the face can still use the first gift's kind when there is no
        // remark.
        class_2960 запасное = цветы.первый().вид();
        Flowers.Choice выбор = цветы.выбрать(who);
        if (выбор == null) {
            лицо(who, запасное);                       // сказать нечего — только лицо
            return;
        }
        // The held flower may change to the special kind chosen from the batch.
        вРуку(who, выбор.вРуке());
        if (ты != null) who.eyes().смотреть(ты);
        if (!Remark.сказать(who, выбор.вид(), this, выбор.есть())) {
            McFriend.LOGGER.info("Боря: цветок, сказать не вышло: {}", выбор.вид().method_12832());
            лицо(who, запасное);
            return;
        }
        // Records the remark and clears the queue; ГОВОРИТ lasts while the bubble stays this
        // task's.
        цветы.сказал(who, выбор);
        шаг = Step.ГОВОРИТ;
    }

    /** Без фразы: только лицо, и дело кончено. */
    private void лицо(BoryaEntity who, class_2960 вид) {
        // Clearing the queue stops claims from taking the same gift again.
        who.цветы().забыть();
        who.eyes().выходка(Flowers.лицо(вид), Flowers.ЛИЦО_СЕКУНД);
        кончил = true;
    }

    @Override
    public boolean done(BoryaEntity who) {
        if (кончил) return true;
        return switch (шаг) {
            // Never finishes while a gift waits. Otherwise it ends when the item is gone, after
            // more than ДОЛЬШЕ ticks since begin, or when the item is farther than ДОВЕРНУТЬСЯ.
            case ИДЁТ -> who.цветы().ждёт(who.method_37908().method_8510())
                    ? false
                    : цветок == null || !цветок.method_5805()
                            || who.field_6012 - с > ДОЛЬШЕ
                            || цветок.method_5739(who) > ДОВЕРНУТЬСЯ;
            // Leaves this step only through сказать.
            case СМОТРИТ -> false;
            case ГОВОРИТ -> !who.bubble().моя(this);
        };
    }

    @Override
    public void end(BoryaEntity who) {
        // Only the walking path stops him and looks at the item, so only it releases them here.
        if (шаг == Step.ИДЁТ) {
            who.stop();
            Gaze.отпустить(who, цветок);
            // Не дошёл за ДОЛЬШЕ — как Pickup: за этим цветком больше не ходить.
            if (цветок != null && who.field_6012 - с > ДОЛЬШЕ) who.броски().недойти(цветок);
        }
        who.цветы().забыть();
        // Убрать цветок из руки и отпустить взгляд.
        убратьИзРуки(who);
        Gaze.отпустить(who, рука);
        Gaze.отпустить(who, ты);
        цветок = null;
        ты = null;
        рука = null;
    }

    /** Убрать цветок из второй руки и вернуть обычный шанс выпадения. */
    public static void убратьИзРуки(BoryaEntity who) {
        // Clears the hand only if the held item carries the tag checked here, and restores the
        // ВЫПАДЕТ chance that вРуку set to zero.
        if (who.method_6079().method_31573(class_3489.field_20344)) {
            who.method_5673(class_1304.field_6171, class_1799.field_8037);
            who.method_5946(class_1304.field_6171, ВЫПАДЕТ);
        }
    }
}
