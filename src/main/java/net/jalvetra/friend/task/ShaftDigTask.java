/*
 * Runs one mining trip in a shaft that Borya digs himself, keeping the trip's state across ticks:
 * the walk target, the route queue, the vein being worked, the block being hit, the current outing
 * and the hazard and repair markers. Separate helpers do the per-tick checks. One stops him to
 * listen when a hostile is heard, one watches for him being stuck, one reacts to the owner coming
 * underground, and one picks a reason to leave. Stuck handling and домой clear overlapping but
 * different sets of these fields. The ShaftWorker and its Trip are passed in, and decisions are
 * written back into the Trip (бросил, шаг, гость, заМной).
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_9334;

/**
 * Fields persist between ticks, so anything not cleared by сторож or домой keeps its value after a
 * retreat or a stuck reset.
 */
public final class ShaftDigTask implements Task {

    /** Чем он сейчас занят (для лога). */
    private String что = "";

    /** Куда он сейчас идёт. */
    private class_2338 иду;
    /**
     * Always set back to 0 together with иду whenever the current target is dropped.
     */
    private int неДошёл;
    /**
     * While non-null, сторож treats him as busy: both idle clocks restart and the stuck count is
     * zeroed.
     */
    private PathFinder поиск;
    /**
     * Emptied on getting stuck and on going home; its size appears in the stuck log as the route
     * length.
     */
    private final Deque<class_2338> план = new ArrayDeque<>();
    /** Когда он впервые оказался голодным без еды; -1 — не голоден. */
    private long голоденС = -1;
    /**
     * Only its being non-null is reported here, as the active vein in the stuck log.
     */
    private OreWeights добыча;
    /** Блок, который он сейчас ломает. */
    private class_2338 бью;
    /**
     * Starts at -2 and is put back to -2 on getting stuck, just as наЭтаже goes back to -1.
     */
    private int осмотрелНа = -2;
    private int наЭтаже = -1;
    /**
     * Never discarded by the shown code; getting stuck or going home only sets its назад flag.
     */
    private Outing вылазка;
    private class_2338 осмотрелТут;
    private class_2338 отЗлыхКуда;
    private int отЗлыхНеРаньше;
    /**
     * This field and the four after it are reset only in домой, not on getting stuck.
     */
    private boolean поЛестнице;
    private int срывов;
    private int дошёлДо = -1;
    private class_2338 неЧинится;
    private class_2338 чиню;

    /**
     * Злых рядом слишком много: место помечается опасным, и 200 тиков
     * он к нему не возвращается.
     */
    private void неЗаложил(BoryaEntity who, class_3218 мир,
                            ShaftWorker ш, class_1308 от,
                            String почему) {
        // The spot marked dangerous is the hostile's position, not his own.
        class_2338 где = от.method_24515();
        ш.опасно(где);
        ш.согнал(где, List.of(), мир.method_8510());
        // Dropping the retreat target together with the 200-tick delay means no new retreat is
        // chosen before who.field_6012 passes отЗлыхНеРаньше.
        отЗлыхКуда = null;
        отЗлыхНеРаньше = who.field_6012 + 200;
        McFriend.LOGGER.info("Боря: своя шахта — злых рядом несколько, {}: место запомнил, туда не пойду; злой в {}, я в {}",
                почему, где.method_23854(), who.method_24515().method_23854());
    }

    /**
     * True when the current task is a ShaftDigTask or HostileMover.свои holds for him.
     */
    static boolean слушаетСам(BoryaEntity who) {
        return who.tasks().current() instanceof ShaftDigTask
                || HostileMover.свои(who);
    }

    /** Когда он в последний раз оборачивался на каждого злого. */
    private final Map<UUID, Long> слушал = new HashMap<>();
    /**
     * Half of Long.MIN_VALUE, so сейчас - обернулсяВ stays positive without overflow and the
     * 400-tick cooldown is already met on the first hearing.
     */
    private long обернулсяВ = Long.MIN_VALUE / 2;
    /**
     * Half of Integer.MIN_VALUE, so who.field_6012 < слушаетДо is false from the start and no
     * listening pause is active.
     */
    private int слушаетДо = Integer.MIN_VALUE / 2;
    /** Куда он глянул на ходу и до какого тика. */
    private class_243 глянулКуда;
    /**
     * Tick at which the on-the-move glance ends; it is set 20 ticks ahead.
     */
    private int глянулДо;

    /** Тиков на одном месте, после которых он считается застрявшим. */
    private static final int БЕЗ_ДЕЛА = 400;
    /** Тиков без дела на ходу, после которых он считается застрявшим. */
    private static final int БЕЗ_ДЕЛА_НА_ХОДУ = 1800;
    /** Насколько надо сдвинуться, чтобы не стоять на месте. */
    private static final double ДЕЛО_ШАГОВ = 4.0;
    /**
     * делоВ is when the watch last restarted, местоВ is when he last moved more than ДЕЛО_ШАГОВ,
     * and делоГде is the point that distance is measured from.
     */
    private int делоВ;
    private int местоВ;
    private class_243 делоГде;
    /** Сколько раз подряд застрял; на втором раз уходит домой. */
    private int застрял;
    /**
     * Becomes a guest within 10 blocks. He counts as leaving only beyond 24 blocks and after
     * moving at least 12 from his last remembered spot, once 100 ticks of such checks have added
     * up.
     */
    private static final double ГОСТЬ_БЛИЖЕ = 10.0;
    private static final double ГОСТЬ_РЯДОМ = 24.0;
    private static final double ГОСТЬ_ОТОШЁЛ = 12.0;
    private static final int ГОСТЬ_ЖДАТЬ = 100;
    private class_243 тыБыл;
    /**
     * Grows by 10 per check, because гость runs every 10th tick; 10 checks in a row reach
     * ГОСТЬ_ЖДАТЬ.
     */
    private int уходит;

    /**
     * Услышав незнакомого злого, он останавливается и оборачивается;
     * знакомого — лишь глядит на ходу. true — пока стоит и слушает.
     */
    private boolean слушает(BoryaEntity who, class_3218 мир) {
        // The expired glance is released first, so it is freed even on the early returns below.
        if (глянулКуда != null && who.field_6012 >= глянулДо) {
            Gaze.отпустить(who, глянулКуда);
            глянулКуда = null;
        }
        // For 30 ticks after turning, every call reports that he is still standing and listening.
        if (who.field_6012 < слушаетДо) {
            что = "обернулся на звук";
            return true;
        }
        // Skips listening when Underground.слушаетСам holds.
        if (Underground.слушаетСам(who)) {
            return false;
        }
        Enemies враги = who.враги();
        class_1308 м = враги.услышан(who);
        if (м == null) {
            return false;
        }
        враги.оглянулся(м);
        long сейчас = мир.method_8510();
        // тех, кого слышал больше 600 тиков назад, забывает
        слушал.values().removeIf(когда -> сейчас - когда > 600L);
        // A mob counts as known only if it is still in слушал after the 600-tick purge above.
        boolean знает = слушал.containsKey(м.method_5667());
        class_243 где = м.method_33571();
        double даль = м.method_5739(who);
        boolean близко = даль < 8.0;
        String кто = м.method_5864().method_5897().getString();
        // A full stop-and-turn needs an unknown mob, at least 400 world ticks since the last turn,
        // and the three state checks on who. For example, after turning at tick 1000, a new mob
        // heard at 1300 only gets a glance.
        if (!знает && сейчас - обернулсяВ >= 400L && who.method_24828() && !who.method_5799()
                && !who.method_6101()) {
            // Recording the mob makes later hearings of it plain glances until it is forgotten.
            слушал.put(м.method_5667(), сейчас);
            обернулсяВ = сейчас;
            слушаетДо = who.field_6012 + 30;
            who.стоятьНаЗвук(30);
            who.eyes().выходка(близко ? 5 : 15, 1.0F);
            if (близко) {
                who.eyes().вздрогнуть(где, 30);
            } else {
                who.eyes().оглянуться(где, 30);
            }
            что = "обернулся на звук";
            McFriend.LOGGER.info("Боря: своя шахта — услышал злого — {} в {} бл: встал, оборачиваюсь{}",
                    кто, String.format(Locale.ROOT, "%.1f", даль),
                    близко ? " рывком" : "");
            return true;
        }
        // Known mobs get a fresh timestamp so steady noise keeps them known. An unknown mob that
        // was refused only by the cooldown is not recorded, so he may still turn to it later.
        if (знает) {
            слушал.put(м.method_5667(), сейчас);
        }
        if (близко) {
            who.eyes().выходка(5, 1.0F);
        }
        // The glance target comes from Gaze.вПределахЗрачков and is held for 20 ticks, then
        // released at the top of the next call.
        глянулКуда = Gaze.вПределахЗрачков(who, где);
        глянулДо = who.field_6012 + 20;
        who.eyes().глянуть(глянулКуда);
        McFriend.LOGGER.info("Боря: своя шахта — услышал злого — {} в {} бл: гляжу на ходу",
                кто, String.format(Locale.ROOT, "%.1f", даль));
        return false;
    }

    /**
     * Restarts both idle clocks from the current tick and position and clears the stuck count.
     */
    private void дело(BoryaEntity who) {
        делоВ = who.field_6012;
        местоВ = who.field_6012;
        делоГде = who.method_19538();
        застрял = 0;
    }

    /**
     * Следит, не застрял ли он: слишком долго на одном месте или слишком
     * долго без дела на ходу. В первый раз бросает текущее дело, во
     * второй — уходит домой.
     */
    private void сторож(BoryaEntity who, class_3218 мир,
                          ShaftWorker ш, ShaftWorker.Trip п) {
        // On the first call, and while a path search runs, the clocks are simply restarted;
        // застрял is zeroed only if a search is active, otherwise it survives.
        if (делоГде == null || поиск != null) {
            int было = застрял;
            дело(who);
            застрял = поиск != null ? 0 : было;
            return;
        }
        // Moving more than 4 blocks restarts only the place clock. Walking without ever calling
        // дело still trips the 1800-tick limit.
        if (who.method_19538().method_1022(делоГде) > ДЕЛО_ШАГОВ) {
            местоВ = who.field_6012;
            делоГде = who.method_19538();
        }
        boolean стоит = who.field_6012 - местоВ >= БЕЗ_ДЕЛА;
        boolean ходит = who.field_6012 - делоВ >= БЕЗ_ДЕЛА_НА_ХОДУ;
        if (!стоит && !ходит) {
            return;
        }
        // The clocks below restart but застрял does not, so unless дело runs in between, the next
        // trigger sends him home.
        застрял++;
        McFriend.LOGGER.info("Боря: своя шахта — застрял ({} раз): {} с без дела ({}), делал «{}», шёл к {}, я в {}, на ступени {} из {}, низ {}, трасса {} ступеней, жила {}, вылазка {}",
                застрял, (who.field_6012 - делоВ) / 20,
                стоит ? "на одном месте" : "на ходу", что,
                иду == null ? "—" : иду.method_23854(),
                who.method_24515().method_23854(),
                ш.гдеЯ(who), ш.ступени().size(),
                ш.есть() ? ш.низ().method_23854() : "—",
                план.size(), добыча != null, вылазка != null);
        if (застрял >= 2) {
            домой(who, мир, ш, п, "застрял");
            return;
        }
        // First trigger: drop the vein, stop, forget target, route and floor scan, and turn any
        // outing back, but stay on the trip.
        кончитьДобычу(who, мир, п, "застрял");
        стоять(who);
        иду = null;
        неДошёл = 0;
        план.clear();
        осмотрелНа = -2;
        осмотрелТут = null;
        наЭтаже = -1;
        if (вылазка != null) {
            вылазка.назад = true;
        }
        делоВ = who.field_6012;
        местоВ = who.field_6012;
        делоГде = who.method_19538();
    }

    /**
     * Игрок спустился к нему под землю — он рад и копает дальше; если
     * игрок уходит далеко, он бросает шахту и идёт с ним.
     */
    private void гость(BoryaEntity who, class_3218 мир,
                         ShaftWorker.Trip п) {
        // Checks only every 10th tick and never after the trip has been abandoned.
        if (who.field_6012 % 10 != 0 || !п.бросил.isEmpty()) {
            return;
        }
        class_1657 ты = п.чей == null ? null : мир.method_18470(п.чей);
        if (ты == null || !ты.method_5805() || ты.method_7325()) {
            уходит = 0;
            return;
        }
        double даль = ты.method_5739(who);
        // Guest status starts only when the player is within 10 blocks and both of them are
        // underground.
        if (!п.гость) {
            if (даль <= ГОСТЬ_БЛИЖЕ && Where.подЗемлёй(мир, who.method_24515())
                    && Where.подЗемлёй(мир, ты.method_24515())) {
                п.гость = true;
                тыБыл = ты.method_19538();
                уходит = 0;
                who.ответить(Lines.САМ_В_ШАХТУ_ТЫ_ПРИШЁЛ, ты);
                McFriend.LOGGER.info("Боря: своя шахта — ты пришёл ко мне ({} бл): рад, копаю дальше; уйдёшь — пойду с тобой",
                        (int) даль);
            }
            return;
        }
        // The reference spot is refreshed only while the player is within 24 blocks, so distance
        // moved is measured from where he was last seen nearby.
        if (даль <= ГОСТЬ_РЯДОМ || тыБыл == null) {
            тыБыл = ты.method_19538();
            уходит = 0;
            return;
        }
        // далеко, но стоит на месте — ещё не уходит
        if (ты.method_19538().method_1022(тыБыл) < ГОСТЬ_ОТОШЁЛ) {
            уходит = 0;
            return;
        }
        // Example: 10 consecutive far-and-moving checks add 10 each and reach 100, which abandons
        // the trip.
        уходит += 10;
        if (уходит >= ГОСТЬ_ЖДАТЬ) {
            п.бросил = "ты уходишь";
            // заМной is set together with the reason "ты уходишь", so the trip ends by following
            // the player.
            п.заМной = true;
            who.ответить(Lines.САМ_В_ШАХТУ_Я_С_ТОБОЙ, ты);
            McFriend.LOGGER.info(
                    "Боря: своя шахта — ты уходишь ({} бл от меня): иду с тобой, отдам, что накопал ({} из {})",
                    (int) даль, п.всего(), п.норма);
        }
    }

    /** Уход по норме или по времени — не срочный. */
    private static boolean терпит(String пора) {
        // Only these two exact reason strings from пораДомой count as non-urgent.
        return "норма".equals(пора) || "20 минут".equals(пора);
    }

    /** Причина уйти из шахты домой, или null, если причины нет. */
    private String пораДомой(BoryaEntity who, class_3218 мир,
                             ShaftWorker.Trip п) {
        // Reasons are checked in order and the first one wins; a trip that reached its quota while
        // tired reports "норма".
        if (!п.бросил.isEmpty()) {
            return п.бросил;
        }
        if (п.набрал()) {
            return "норма";
        }
        // 24000 world ticks at 20 per second is 20 minutes, which matches the label and the /20
        // conversion in домой's log.
        if (мир.method_8510() - п.начат >= 24000L) {
            return "20 минут";
        }
        if (Tiredness.устал(who)) {
            return "устал";
        }
        if (!who.естьКирка()) {
            return "нет кирки";
        }
        // Underground, hunger below 3 ends the trip at once. Above ground it waits for food for
        // 600 ticks counted from голоденС before giving up.
        if (who.meters().value("сытость") < 3) {
            if (Where.подЗемлёй(мир, who.method_24515())) {
                return "голоден";
            }
            // наверху без еды ждёт её 600 тиков, потом сдаётся
            if (ждётЕды(who, мир)
                    && мир.method_8510() - голоденС >= 600) {
                McFriend.LOGGER.info("Боря: своя шахта — {} с голоден, еды с собой нет: в шахту не пойду",
                        30L);
                return "голоден";
            }
        } else {
            голоденС = -1;
        }
        // Leaves when health is at or below half of the maximum.
        if (who.method_6032() <= who.method_6063() / 2) {
            return "мало здоровья";
        }
        return null;
    }

    /** Голоден, наверху и без еды — ждёт её, запоминая, с какого тика. */
    private boolean ждётЕды(BoryaEntity who, class_3218 мир) {
        // Any of these three ends the wait and clears the hunger timer.
        if (who.meters().value("сытость") >= 3
                || Where.подЗемлёй(мир, who.method_24515())
                || естьЕда(who)) {
            голоденС = -1;
            return false;
        }
        // Only the first hungry tick is stored, so the 600-tick wait is not pushed back by later
        // calls.
        if (голоденС < 0) {
            голоденС = мир.method_8510();
            McFriend.LOGGER.info("Боря: своя шахта — голоден (сытость {}), еды с собой нет: в шахту пока не иду, жду еды",
                    String.format(java.util.Locale.ROOT, "%.1f", who.meters().value("сытость")));
        }
        return true;
    }

    /** Есть ли в сумке что-нибудь съедобное, кроме двух исключённых предметов. */
    private static boolean естьЕда(BoryaEntity who) {
        for (int i = 0; i < who.bag().method_5439(); i++) {
            class_1799 s = who.bag().method_5438(i);
            // Counts an item if it has component field_50075 and is neither of the two listed
            // items.
            if (s.method_57826(class_9334.field_50075)
                    && !s.method_31574(class_1802.field_8463)
                    && !s.method_31574(class_1802.field_8367)) {
                return true;
            }
        }
        return false;
    }

    private void домой(BoryaEntity who, class_3218 мир,
                        ShaftWorker ш, ShaftWorker.Trip п,
                        String почему) {
        п.бросил = почему;
        // Climbs when ShaftWorker.есть holds; otherwise it goes straight to the handing-over step.
        п.шаг = ш.есть()
                ? ShaftWorker.Direction.НАВЕРХ
                : ShaftWorker.Direction.ОТДАТЬ;
        кончитьДобычу(who, мир, п, почему);
        who.кирка().самОт = null;
        поиск = null;
        план.clear();
        неДошёл = 0;
        иду = null;
        наЭтаже = -1;
        поЛестнице = false;
        срывов = 0;
        дошёлДо = -1;
        неЧинится = null;
        чиню = null;
        if (вылазка != null) {
            вылазка.назад = true;
        }
        // The block being hit is reported to the world with -1 and then forgotten, so the next
        // trip starts with no block in progress.
        if (бью != null) {
            мир.method_8517(who.method_5628(), бью, -1);
            бью = null;
        }
        McFriend.LOGGER.info("Боря: своя шахта — домой ({}): руды {} из {} ({}/{}/{}), прошло {} с, я в {}",
                почему, п.всего(), п.норма,
                п.добыто[0], п.добыто[1], п.добыто[2],
                (мир.method_8510() - п.начат) / 20L,
                who.method_24515().method_23854());
    }

}
