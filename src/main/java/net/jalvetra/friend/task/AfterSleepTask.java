/*
 * Brings ты a bed after a wake-up recorded in Кирка. claims starts the task while the wake-up
 * mark is fresh or a bed is being carried. begin takes the slept-in bed into the bag when тыБылТут
 * is false. tick walks toward ты and teleports when the walk runs long or ты is far. кинуть throws
 * one bed near ты and clears несётКровать, which ends the task. проснулсяВ and несётКровать in
 * Кирка carry this state between runs: this task resets the first and both sets and clears the
 * second.
 */
package net.jalvetra.friend.task;

import java.util.Locale;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.drop.Toss;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1268;
import net.minecraft.class_1277;
import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1748;
import net.minecraft.class_1799;
import net.minecraft.class_2244;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_3218;

/** После сна в шахте несёт тебе кровать. */
public final class AfterSleepTask implements Task {

    static final int RANK = 12;
    static final double БЛИЖЕ = 3.0;
    /**
     * Ticks since begin after which walking gives way to teleporting.
     */
    static final int ПЕШКОМ = 300;
    /** Сколько тиков после пробуждения помнит о сне. */
    static final long ЖИВЁТ = 2400L;
    /** Насколько позади тебя переносится. */
    static final double ЗА_СПИНОЙ = 6.0;

    private class_1657 ты;
    private int с;
    private final SendThrottle посылка = new SendThrottle();
    private int trip = -1;
    private boolean кончил;
    /**
     * Set only when показать put a bed in the hand, so убрать never clears anything else.
     */
    private boolean вРуке;

    @Override public String name() { return "после сна в шахте"; }
    @Override public String doing() { return "несёт тебе кровать"; }
    @Override public int rank() { return RANK; }

    @Override
    public boolean claims(BoryaEntity who) {
        // While this task is current, it keeps its claim until кончил; the other checks are only
        // for starting.
        if (who.tasks().current() == this) return !кончил;
        if (who.method_6113() || who.вОбмороке()
                || !(who.method_37908() instanceof class_3218 мир)) return false;
        // Флаг не вечный: через ЖИВЁТ считаем, что о сне он забыл.
        Кирка к = who.кирка();
        // Fresh means a mark is set and is at most ЖИВЁТ world ticks old. Example: woke at 10000,
        // fresh through 12400; at 12401 the mark is reset to -1 right here.
        boolean живёт = к.проснулсяВ >= 0
                && мир.method_8510() - к.проснулсяВ <= ЖИВЁТ;
        if (!живёт && к.проснулсяВ >= 0) к.проснулсяВ = -1;
        // Starts when a bed is being carried and the bag still holds one, or the mark is fresh,
        // and in either case ты is found within 512.0.
        return (к.несётКровать && естьКровать(who) || живёт)
                && Кирка.ты(мир, who, 512.0) != null;
    }

    @Override
    public void begin(BoryaEntity who) {
        кончил = false;
        с = who.field_6012;
        посылка.сброс();
        trip = -1;
        вРуке = false;
        if (who.method_37908() instanceof class_3218 мир) {
            Кирка к = who.кирка();
            ты = Кирка.ты(мир, who, 512.0);
            // If a bed is already being carried, the wake-up handling is skipped and the task goes
            // straight to showing the bed.
            if (!к.несётКровать) {
                // Флаг сна больше не нужен.
                к.проснулсяВ = -1;
                // With тыБылТут, or with no ты, nothing is taken; the remark is said only when ты
                // exists.
                if (к.тыБылТут || ты == null) {
                    if (ты != null) Remark.сказать(who, Lines.СОН_ТЫ_ТУТ, null);
                    McFriend.LOGGER.info("Боря: сон в шахте — проснулся, ты рядом: кровать оставил");
                    кончил = true;
                    return;
                }
                // If the bed can't be taken, the task ends without setting несётКровать.
                if (!снять(who, мир, к.кроватьПослеСна)) {
                    McFriend.LOGGER.info("Боря: сон в шахте — проснулся, тебя нет, а кровати уже нет: иду к тебе");
                    кончил = true;
                    return;
                }
                // From here claims keeps accepting the task through несётКровать even after the
                // mark expires.
                к.несётКровать = true;
            }
            показать(who);
            McFriend.LOGGER.info("Боря: сон в шахте — несу тебе кровать, ты в {} бл",
                    String.format(Locale.ROOT, "%.0f", who.method_5739(ты)));
            // Далеко — сразу переносится к тебе.
            if (who.method_5739(ты) > 60.0) перенестись(who);
            return;
        }
        // Outside a class_3218 world the task ends at once.
        кончил = true;
    }

    /** Есть ли кровать в мешке. */
    static boolean естьКровать(BoryaEntity who) {
        for (int i = 0; i < who.bag().method_5439(); i++) {
            // True on the first slot holding a class_1748 item; an empty bag gives false.
            if (who.bag().method_5438(i).method_7909() instanceof class_1748) return true;
        }
        return false;
    }

    /** Клетка изголовья кровати по любой её половине. */
    static class_2338 изголовье(class_2338 где, class_2680 s) {
        // When the part equals field_12560 the given cell is the head; otherwise the head is one
        // step along the facing. Both branches end in method_10062.
        return s.method_11654(class_2244.field_9967)
                == class_2742.field_12560
                ? где.method_10062()
                : где.method_10093(s.method_11654(class_2244.field_11177)).method_10062();
    }

    private boolean снять(BoryaEntity who, class_3218 мир, class_2338 где) {
        // Refuses a null position or a cell without a class_2244 block.
        if (где == null
                || !(мир.method_8320(где).method_26204() instanceof class_2244)) return false;
        class_2680 s = мир.method_8320(где);
        class_2338 голова = изголовье(где, s);
        class_2680 г = мир.method_8320(голова);
        // Свою кровать не снимает.
        if (!(г.method_26204() instanceof class_2244)
                || голова.equals(who.кровать().где())) return false;
        class_1799 кровать =
                new class_1799(г.method_26204());
        if (!(who.bag() instanceof class_1277 мешок)
                || !мешок.method_27070(кровать)) {
            return false; // некуда деть — не ломает
        }
        // The foot cell lies one step from the head, opposite the facing.
        class_2338 ноги = голова.method_10093(
                г.method_11654(class_2244.field_11177).method_10153());
        class_2680 н = мир.method_8320(ноги);
        who.method_6104(class_1268.field_5808);
        // The head is broken with the drop flag false, so the only bed gained is the stack built
        // above.
        мир.method_8651(голова, false, who);
        // The foot is handled only if it held a class_2244 before the head broke. It gets world
        // event 2001 with its state id, and is cleared only if a class_2244 is still there.
        if (н.method_26204() instanceof class_2244) {
            мир.method_20290(2001, ноги,
                    class_2248.method_9507(н));
            if (мир.method_8320(ноги).method_26204() instanceof class_2244) {
                мир.method_8650(ноги, false);
            }
        }
        // The insert check came before anything was broken, so this stack is already known to fit.
        мешок.method_5491(кровать);
        McFriend.LOGGER.info("Боря: сон в шахте — снял кровать {}, несу тебе", голова.method_23854());
        return true;
    }

    private void показать(BoryaEntity who) {
        for (int i = 0; i < who.bag().method_5439(); i++) {
            class_1799 s = who.bag().method_5438(i);
            if (s.method_7909() instanceof class_1748) {
                // Puts a single copy in field_6171 with drop chance 0. The bag keeps its count,
                // and кинуть removes the bed from the bag separately.
                who.method_5673(class_1304.field_6171, s.method_46651(1));
                who.method_5946(class_1304.field_6171, 0.0f);
                вРуке = true;
                return;
            }
        }
    }

    private void убрать(BoryaEntity who) {
        // Убирает из руки только кровать, которую сам туда положил.
        if (вРуке
                && who.method_6079().method_7909()
                        instanceof class_1748) {
            who.method_5673(class_1304.field_6171, class_1799.field_8037);
            // Same 0.085 drop chance as ВЫПАДЕТ in ReceivedItemTask.
            who.method_5946(class_1304.field_6171, 0.085F);
        }
        вРуке = false;
    }

    @Override
    public void tick(BoryaEntity who) {
        if (кончил || ты == null) return;
        if (!ты.method_5805()) {
            кончил = true;
            return;
        }
        // Within БЛИЖЕ (3.0) it stops, faces ты, speaks and throws. кинуть sets кончил, so this
        // branch runs once.
        if (who.method_5739(ты) <= БЛИЖЕ) {
            who.stop();
            Gaze.at(who, ты.method_33571());
            Remark.сказать(who, Lines.СОН_ТЫ_НЕДАЛЕКО, null);
            кинуть(who);
            return;
        }
        // Долго идёт или ты далеко — переносится к тебе.
        if (who.field_6012 - с > ПЕШКОМ || who.method_5739(ты) > 60.0) {
            // If teleporting fails, tick falls through and keeps walking.
            if (перенестись(who)) return;
        }
        // посылка.пора decides when to send a new walk. The target is the cell from Spots.near
        // around ты, or the cell of ты itself when none is found, and trip keeps that walk's id
        // for end.
        if (посылка.пора(who, ты.method_19538(), 2.0)) {
            class_2338 к = Spots.near(who.method_37908(), Spots.of(who.method_37908()), ты.method_24515(), 1, 2, 2, 2,
                    who.method_24515(), who.method_17682());
            посылка.кТебе(who, к != null ? к : ты.method_24515(), ты.method_19538(), 2.0);
            trip = who.trip();
        }
    }

    /** Переносится к тебе и отдаёт кровать; false — перенестись не вышло. */
    private boolean перенестись(BoryaEntity who) {
        // Tries a spot ЗА_СПИНОЙ (6.0) behind ты first, then поближе; only success leads to the
        // remark and the throw.
        if (Teleport.заСпину(who, ты, ЗА_СПИНОЙ) || Teleport.поближе(who, ты)) {
            Gaze.at(who, ты.method_33571());
            Remark.сказать(who, Lines.СОН_ОДИН_ДАЛЕКО, null);
            кинуть(who);
            McFriend.LOGGER.info("Боря: сон в шахте — проснулся один, ты далеко: перенёсся к тебе с кроватью");
            return true;
        }
        return false;
    }

    /** Кидает тебе одну кровать из мешка. */
    private void кинуть(BoryaEntity who) {
        // The bed shown in the hand is removed first, since it is a copy and not the one thrown.
        убрать(who);
        for (int i = 0; i < who.bag().method_5439(); i++) {
            class_1799 s = who.bag().method_5438(i);
            if (!(s.method_7909() instanceof class_1748)) continue;
            // Splits one item off the first bed stack; if that empties the stack, the empty
            // constant is written back in its place.
            class_1799 одна = s.method_7971(1);
            who.bag().method_5447(i, s.method_7960()
                    ? class_1799.field_8037 : s);
            class_1542 лежит =
                    Toss.подНоги(who, одна, ты.method_19538());
            if (лежит == null) {
                // Не вышло кинуть — кровать возвращается в тот же слот мешка.
                s.method_7933(1);
                who.bag().method_5447(i, s);
            }
            McFriend.LOGGER.info("Боря: сон в шахте — кинул тебе кровать {}",
                    лежит == null ? "(не вышло)"
                            : лежит.method_24515().method_23854());
            break;
        }
        // Runs even when no bed was found, so carrying and the task always end after a throw
        // attempt.
        who.кирка().несётКровать = false;
        кончил = true;
    }

    @Override public boolean done(BoryaEntity who) {
        return кончил;
    }

    @Override
    public void end(BoryaEntity who) {
        // Stops only the walk this task sent, and only while trip still matches.
        if (trip >= 0 && who.trip() == trip) who.stop();
        убрать(who);
        Gaze.отпустить(who, ты != null ? ты.method_33571() : null);
        ты = null;
        trip = -1;
    }
}
