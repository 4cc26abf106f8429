/*
 * Takes the tool that the ToolReturnTask helper holds waiting, puts it in the left hand, looks at
 * it, talks about it and, when the choice calls for it, throws back what must be returned. begin
 * makes a first choice and puts the item in hand. tick waits for the gaze to reach the hand, and
 * ten ticks later сказать chooses again, accepts the choice and starts a remark. The talking step
 * ends once the speech bubble no longer belongs to this task. end always restores the previous
 * left-hand item and releases both gaze targets.
 */
package net.jalvetra.friend.task;

import java.util.Locale;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Берёт инструмент в левую руку, смотрит на него, говорит про него и, если надо, отдаёт обратно.
 */
public final class InstrumentTask implements Task {

    /** Ранг дела. */
    static final int RANK = 11;

    /** Шанс выпадения из левой руки, который возвращается после показа. */
    private static final float ВЫПАДЕТ = 0.085F;

    /** Шаг: смотрит на вещь или говорит про неё. */
    private enum Step { СМОТРИТ, ГОВОРИТ }

    // === Состояние ===

    private Step шаг = Step.СМОТРИТ;
    /**
     * The player to turn to while talking, taken from the first choice; it may be null.
     */
    private class_1657 ты;
    /** Где в руках инструмент — что показывает и куда смотрит взглядом. */
    private class_243 рука;
    /** То, что раньше было в левой руке: возвращаем потом. */
    private class_1799 былоВЛевой = class_1799.field_8037;
    /** Держит ли сейчас вещь в левой руке. */
    private boolean держит;
    /** В какой такт взял и когда начал смотреть на инструмент. */
    private int взялВ;
    /**
     * -1 means the looking countdown has not started; tick then fills it from the entity's age
     * counter.
     */
    private int смотритС;
    /** Отдал ли уже вещь. */
    private boolean кинул;
    /**
     * Set when there is nothing left to do, which makes done() report the task finished.
     */
    private boolean кончил;
    /** Что решено сказать и сделать. */
    private Инструменты.Выбор выбор;

    @Override
    public String name() {
        return "инструмент";
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public String doing() {
        if (шаг == Step.СМОТРИТ) {
            return "смотрит, что дали";
        }
        return выбор != null && выбор.держи()
                ? (кинул ? "отдал" : "говорит и отдаёт") : "говорит про инструмент";
    }

    @Override
    public boolean claims(BoryaEntity who) {
        Инструменты м = who.снаряжение().инструменты();
        // Claims only while the helper waits for a hand and no remark is being spoken. The helper
        // must also be free, or an InstrumentTask must already be current so that it keeps its
        // claim.
        return м.ждётРуку(who)
                && (м.свободен(who) || who.tasks().current() instanceof InstrumentTask)
                && !who.bubble().говорит();
    }

    @Override
    public void begin(BoryaEntity who) {
        Инструменты м = who.снаряжение().инструменты();
        шаг = Step.СМОТРИТ;
        кончил = false;
        кинул = false;
        выбор = null;
        ты = null;
        рука = null;
        держит = false;
        былоВЛевой = class_1799.field_8037;
        // This first choice only decides whether there is anything to show. It is not accepted
        // here, and сказать chooses again later.
        Инструменты.Выбор пока = м.выбрать(who, Инструменты.Режим.РУКА);
        if (пока == null || пока.вид() == null || пока.вРуке().method_7960()) {
            // показывать нечего — дело сразу кончено
            м.безРуки(who, Инструменты.Режим.БЕЗ_РУКИ);
            кончил = true;
            return;
        }
        // Stops movement before showing the item.
        who.stop();
        ты = пока.от();
        взялВ = who.field_6012;
        смотритС = -1; // ещё не начал смотреть
        // Saved before вРуку overwrites the slot, so убратьИзРуки can put it back.
        былоВЛевой = who.method_6079();
        вРуку(who, пока.вРуке());
        who.показывать(true);
        рука = гдеРука(who);
        who.eyes().смотреть(рука, false);
    }

    /** Кладёт одну штуку выбранного в левую руку, без шанса выпасть. */
    private void вРуку(BoryaEntity who, class_1799 что) {
        // Holds a one-item copy, and drop chance 0 keeps that copy from dropping; убратьИзРуки
        // later restores ВЫПАДЕТ.
        who.method_5673(class_1304.field_6171, что.method_46651(1));
        who.method_5946(class_1304.field_6171, 0.0F);
        держит = true;
    }

    /** Где левая рука: чуть впереди и левее, на высоте груди. */
    private static class_243 гдеРука(BoryaEntity who) {
        // Body yaw in degrees times π/180 gives radians.
        float угол = who.field_6283 * 0.017453292F;
        double вперёд = 0.55;
        // левее — там левая рука
        double влево = 0.30;
        // The point lies 0.55 blocks along the facing direction (−sin, cos) and 0.30 blocks to the
        // side (cos, sin), at 58% of the entity's height. At yaw 0 this is x+0.30, z+0.55.
        return new class_243(who.method_23317() - class_3532.method_15374(угол) * вперёд
                + class_3532.method_15362(угол) * влево,
                who.method_23318() + who.method_17682() * 0.58,
                who.method_23321() + class_3532.method_15362(угол) * вперёд
                + class_3532.method_15374(угол) * влево);
    }

    @Override
    public void tick(BoryaEntity who) {
        if (шаг == Step.ГОВОРИТ) {
            // отдаёт на слове «держи» или когда реплика уже не его
            if (выбор.держи() && !кинул && (who.bubble().чья() == this && кусокСДержи(who)
                    || !who.bubble().моя(this))) {
                кинуть(who);
            }
            // While the choice asks to look at the item, the gaze moves to the player only after
            // the throw.
            if (ты != null && (!выбор.смотретьНаВещь() || кинул)) {
                Gaze.глазами(who, ты);
            }
            return;
        }
        if (смотритС < 0) {
            // начинает отсчёт, когда взгляд дошёл до руки, но ждёт не дольше 12 тиков
            if (!who.eyes().наЦели() && who.field_6012 - взялВ < 12) {
                return;
            }
            смотритС = who.field_6012;
        }
        if (who.field_6012 - смотритС >= 10) {
            сказать(who);
        }
    }

    /** Есть ли в текущей реплике слово «держи». */
    private static boolean кусокСДержи(BoryaEntity who) {
        String текст = who.bubble().текст();
        return текст != null && текст.toLowerCase(Locale.ROOT).contains("держи");
    }

    /** Решает, что сказать и куда смотреть, и начинает говорить. */
    private void сказать(BoryaEntity who) {
        Инструменты м = who.снаряжение().инструменты();
        // The choice is made again here and accepted with принять before anything is said. Null
        // ends the task without a throw, and end still restores the hand.
        выбор = м.выбрать(who, Инструменты.Режим.РУКА);
        if (выбор == null) {
            кончил = true;
            return;
        }
        м.принять(who, выбор, Инструменты.Режим.РУКА);
        if (выбор.вид() == null) {
            // сказать нечего — молча отдаёт
            кинуть(who);
            кончил = true;
            return;
        }
        // Swaps the held item only when the new choice carries one that differs from what is
        // already in the left hand.
        if (!выбор.вРуке().method_7960()
                && !class_1799.method_31577(who.method_6079(), выбор.вРуке())) {
            вРуку(who, выбор.вРуке());
        }
        who.показывать(true);
        if (выбор.смотретьНаВещь()) {
            who.смотретьПокаГоворит(рука, this);
        } else if (ты != null) {
            who.eyes().смотреть(ты);
        }
        // False means the remark did not start, so there is no talking step.
        if (!Remark.сказать(who, выбор.вид(), this, выбор.метки())) {
            // сказать не вышло — отдаёт и заканчивает
            кинуть(who);
            кончил = true;
            return;
        }
        шаг = Step.ГОВОРИТ;
    }

    /** Убирает вещь из руки и, если есть что вернуть, бросает её обратно. */
    private void кинуть(BoryaEntity who) {
        // Set first; callers check it, so tick and end never throw twice.
        кинул = true;
        убратьИзРуки(who);
        // With no choice, or nothing in обратно, only the hand is restored: no swing and no throw.
        if (выбор == null || выбор.обратно().isEmpty()) {
            return;
        }
        // Swings a hand, then the helper does the actual throw.
        who.method_6104(class_1268.field_5810);
        who.снаряжение().инструменты().кинуть(who, выбор);
    }

    /** Возвращает в левую руку то, что там было; второй раз не снимает. */
    private void убратьИзРуки(BoryaEntity who) {
        // This guard lets end call it again safely after кинуть has already run.
        if (!держит) {
            return;
        }
        держит = false;
        who.показывать(false);
        // Restores the saved item and the usual drop chance, then forgets the saved item so it
        // cannot be restored twice.
        who.method_5673(class_1304.field_6171, былоВЛевой);
        who.method_5946(class_1304.field_6171, ВЫПАДЕТ);
        былоВЛевой = class_1799.field_8037;
    }

    @Override
    public boolean done(BoryaEntity who) {
        // кончено, когда реплика уже не его
        return кончил || шаг == Step.ГОВОРИТ && !who.bubble().моя(this);
    }

    @Override
    public void end(BoryaEntity who) {
        // не успел отдать — отдаёт сейчас
        if (!кинул && выбор != null) {
            кинуть(who);
        }
        убратьИзРуки(who);
        // Both gaze targets are released before the references are cleared.
        Gaze.отпустить(who, рука);
        Gaze.отпустить(who, ты);
        ты = null;
        рука = null;
        выбор = null;
    }
}
