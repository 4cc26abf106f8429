/*
 * Gets the helper out of its own shaft, one tick at a time. наверх picks the route: the landing of
 * a started floor, the nearest intact step after a fall, a climb up the ladder, or, once выбираюсь
 * is set, climbing out on its own. When climbing on its own, лазом digs and walks a passage around
 * the hostile paths if one is found; otherwise the walker climbs, with extra handling when the sky
 * is open but the ground is still above. The fields carry state from tick to tick: the stall
 * counters, the cached target step and the queue of passage cells. Setting п.шаг to ОТДАТЬ ends
 * the climb.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.WalkerEntity;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.move.Surface;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

public final class ShaftDigTask implements Task {
    private String что = "";
    /**
     * Set from who.trip() whenever a climb request is accepted.
     */
    private int trip = -1;
    private class_2338 иду;
    /**
     * Tick of the last climb request; new requests wait until 20 ticks have passed since this
     * tick.
     */
    private int послалВ;
    /**
     * Compared with 3 when off both the ladder and any floor, with 6 otherwise, to switch to
     * climbing out alone; the passage also uses 3 to give up on a ready step.
     */
    private int неДошёл;
    private Mining добыча;
    /**
     * While true, наверх skips the ladder and floor logic entirely.
     */
    private boolean выбираюсь;
    /**
     * A passage search still in progress; while it is non-null, лазом only advances it and never
     * starts another.
     */
    private PassageSearch лазПоиск;
    /** Клетки лаза наверх, которые ещё не пройдены. */
    private final Deque<class_2338> лаз = new ArrayDeque<>();
    /** На каком тике последний раз считали ходы злых. */
    private int ходыВ = -1000;
    /** Раньше этого тика лаз заново не искать. */
    private int лазНеРаньше;
    private int лазСбоев;
    private boolean лазКопает;
    /**
     * Empty searches in a row; the third one sets безЛаза.
     */
    private int лазаНет;
    /**
     * Once set, лазом returns false straight away, so the walker climbs directly.
     */
    private boolean безЛаза;
    private Outing вылазка;
    private class_2338 кСтупени;

    /**
     * Result of готовить for the next passage cell: ready to step on, still working, or
     * impossible. НЕЛЬЗЯ comes with плохоГде and плохоПочему, which are passed on to лазЗаново.
     */
    private enum StepStatus {
        ГОТОВА,
        РАБОТАЮ,
        НЕЛЬЗЯ
    }

    private String плохоПочему = "";
    private class_2338 плохоГде;
    /**
     * True only while heading for a ladder step; cleared on a floor landing and when climbing out
     * alone.
     */
    private boolean поЛестнице;
    /**
     * Reset when a new highest step is reached and when climbing out alone begins; reaching 6
     * triggers climbing out alone.
     */
    private int срывов;
    /** Самая высокая ступень, от которой считаются срывы. */
    private int дошёлДо = -1;
    /** Самая высокая ступень за подъём. */
    private int вышеВсего = Integer.MAX_VALUE;
    /** Сколько тиков подряд не поднялся выше. */
    private int безПодъёма;
    /** Не выбираться самому, если долго не поднимаюсь по лестнице. */
    public static volatile boolean БЕЗ_СТОРОЖА_ПОДЪЁМА;
    /** Под открытым небом сразу считать себя наверху, не сверяя высоту с землёй. */
    public static volatile boolean НАВЕРХУ_ПО_СТАРОМУ;

    /**
     * Each return ends this tick's work. Returning without setting п.шаг means the method runs
     * again on the next tick.
     */
    private void наверх(BoryaEntity who, class_3218 мир, ShaftLayout ш, ShaftLayout.Trip п) {
        // An active outing is turned back and handled by вылазка instead.
        if (вылазка != null) {
            вылазка.назад = true;
            вылазка(who, мир, ш, п);
            return;
        }
        что = "поднимается из шахты";
        if (!ш.есть()) { п.шаг = ShaftLayout.Direction.ОТДАТЬ; return; }
        int я = ш.гдеЯ(who);
        // Done at step index 0, or when standing outside within 6 blocks of the shaft entrance.
        if (я == 0 || (Surface.outside(мир, who.method_24515())
                && who.method_24515().method_19771(ш.вход(), 6.0))) {
            п.шаг = ShaftLayout.Direction.ОТДАТЬ;
            выбираюсь = false;
            McFriend.LOGGER.info("Боря: своя шахта — вышел наверх в {}", who.method_24515().method_23854());
            return;
        }
        // Floor repair runs only on the ladder route with no mining in progress; if it did work,
        // the tick ends there.
        if (!выбираюсь && добыча == null && чинитьПол(who, мир, ш)) return;
        /* Выбираюсь сам, не по лестнице: лазом в обход хода злых или как умеет ходок. */
        if (выбираюсь) {
            class_2338 тут = who.method_24515();
            boolean небо = WalkerEntity.выбрался(мир, тут);
            int земля = небо ? Where.рельеф(мир, тут.method_10263(), тут.method_10260(),
                    class_2902.class_2903.field_13195) : 0;
            // With the heightmap at 70, feet at 69.6 give 0.4, which is within 0.5 and counts as
            // on the ground; feet at 64 are 6 below and do not.
            boolean наЗемле = небо && (НАВЕРХУ_ПО_СТАРОМУ || земля - who.method_23318() <= 0.5);
            // The passage takes priority below ground level. A false result falls through to the
            // walker.
            if (!наЗемле && лазом(who, мир, ш, п)) return;
            boolean лезет = иду(who);
            if (небо) {
                int доЗемли = земля - тут.method_10264();
                // The sky is open but the ground is not reached and the walker is still moving:
                // keep climbing, and log this only once.
                if (!наЗемле && лезет) {
                    if (!ямуСказал) {
                        ямуСказал = true;
                        McFriend.LOGGER.info("Боря: своя шахта — над головой небо, а лаз не докопан (до земли {} бл): лезу дальше; я в {}", доЗемли, тут.method_23854());
                    }
                    return;
                }
                /* Над головой небо, но до земли далеко: долезаю до края ямы. */
                class_2338 край = наЗемле || кКраюСтоит >= К_КРАЮ_РАЗ ? null : край(мир, тут);
                if (край == null) {
                    п.шаг = ShaftLayout.Direction.ОТДАТЬ;
                    выбираюсь = false; кКраюОткуда = null; кКраюСтоит = 0; ямуСказал = false;
                    McFriend.LOGGER.info("Боря: своя шахта — выбрался наверх не по лестнице, в {}; до земли тут {} бл, ходок {}{}",
                            тут.method_23854(), Math.max(0, доЗемли), лезет ? "ещё лез" : "встал",
                            наЗемле ? "" : ", края рядом нет или не взять");
                    return;
                }
                if (who.field_6012 - послалВ >= 20) {
                    who.пешком(false);
                    // Counts requests made from the same block; moving resets it to 0. Five stuck
                    // requests push the count to 5, and the next tick ends the climb.
                    кКраюСтоит = тут.equals(кКраюОткуда) ? кКраюСтоит + 1 : 0;
                    кКраюОткуда = тут;
                    if (who.выбратьсяНаверх(край)) {
                        trip = who.trip(); послалВ = who.field_6012;
                        McFriend.LOGGER.info("Боря: своя шахта — лаз не докопан: над головой небо, а до земли {} бл — долезаю до края {}; я в {}, раз с этого места {}",
                                доЗемли, край.method_23854(), тут.method_23854(), кКраюСтоит + 1);
                    }
                }
                return;
            }
            // Underground the edge state no longer applies, so it is cleared.
            кКраюОткуда = null; кКраюСтоит = 0; ямуСказал = false;
            // A new climb request is made only when the walker has stopped and 20 ticks have
            // passed.
            if (!лезет && who.field_6012 - послалВ >= 20) {
                who.пешком(false);
                if (who.выбратьсяНаверх()) { trip = who.trip(); послалВ = who.field_6012; }
            }
            return;
        }
        /* Не на лестнице: с начатого этажа иду на его площадку, иначе к ближней целой ступени. */
        int этаж = я < 0 ? ш.этажГде(who) : -1;
        if (этаж >= 0 && ш.этаж(этаж).начат()) {
            поЛестнице = false;
            идти(who, ш.этаж(этаж).площадка(), true);
        } else if (я < 0) {
            сорвался(who);
            // The cached step is kept until ш.место rejects it, so the target does not jump around
            // every tick.
            if (кСтупени == null || !ш.место(кСтупени)) {
                кСтупени = ближняяЦелая(who, мир, ш);
            }
            идти(who, кСтупени, false);
        } else {
            кСтупени = null;
            // Smaller indices are higher steps (0 is the exit). Reaching a new highest step clears
            // the fall count.
            if (дошёлДо < 0 || я < дошёлДо) {
                дошёлДо = я; срывов = 0;
            }
            if (я < вышеВсего) {
                вышеВсего = я;
                безПодъёма = 0;
            }
            /* Сторож подъёма: долго не поднялся выше — выбираюсь сам. */
            if (!БЕЗ_СТОРОЖА_ПОДЪЁМА && ++безПодъёма > 600) {
                McFriend.LOGGER.info("Боря: своя шахта — {} с иду по своей лестнице, а выше ступени {} не поднялся: выбираюсь сам; я в {}",
                        600 / 20, вышеВсего, who.method_24515().method_23854());
                McFriend.LOGGER.info("Боря: своя шахта — что вокруг (сторож подъёма): {}", вокруг(мир, who, ш));
                безПодъёма = 0; выбираюсь = true; кСтупени = null; неДошёл = 0;
                срывов = 0; поЛестнице = false; стоять(who); return;
            }
            // Repairs the stretch between the current step and the one above it first.
            if (чинить(who, мир, ш, п, я, я - 1)) return;
            поЛестнице = true;
            // Aims six steps up, clamped at 0: from step 10 it heads for step 4, from step 4 for
            // step 0. The last argument stays true only while there have been fewer than 2 falls.
            идти(who, ш.ступени().get(Math.max(0, я - 6)), срывов < 2);
        }
        if (неДошёл >= (я < 0 && этаж < 0 ? 3 : 6) || срывов >= 6) {
            McFriend.LOGGER.info("Боря: своя шахта — по лестнице наверх не пройти, выбираюсь сам; я в {}",
                    who.method_24515().method_23854());
            McFriend.LOGGER.info("Боря: своя шахта — что вокруг (не пройти): {}",
                    вокруг(мир, who, ш));
            выбираюсь = true; кСтупени = null; неДошёл = 0; срывов = 0;
            поЛестнице = false; стоять(who);
        }
    }

    /** Сколько блоков камня держу между лазом и ходом злых. */
    private int камня = 2;
    private class_2338 кКраюОткуда;
    private int кКраюСтоит;
    /** Уже сказал, что над головой небо, а лаз не докопан. */
    private boolean ямуСказал;
    private static final int КРАЙ_ВБОК = 3;
    private static final int КРАЙ_ВВЕРХ = 6;
    /** Сколько раз подряд лезу к краю с одного и того же места. */
    private static final int К_КРАЮ_РАЗ = 5;
    private static final double ДОНЕСТИ_ДО = 8.0;
    private static final int НЕСТИ_НЕ_ДОЛЬШЕ = 1800;

    /**
     * Копает лаз наверх в обход хода злых и идёт по нему.
     * Возвращает false, когда лаз не нужен или его нет и выбираться надо иначе.
     */
    private boolean лазом(BoryaEntity who, class_3218 мир, ShaftLayout ш, ShaftLayout.Trip п) {
        if (безЛаза) return false;
        class_2338 тут = who.method_24515();
        // Hostile paths are recomputed at most every 40 ticks, keeping the current stone margin
        // камня.
        if (who.field_6012 - ходыВ >= 40) {
            ходыВ = who.field_6012;
            HostileMover.ходЗлых(who, мир, камня);
        }
        // No passage and no search running. With no hostile paths, the margin and failure counts
        // are reset and the walker takes over. Otherwise the helper stands still until
        // лазНеРаньше, then recomputes the paths before starting a search.
        if (лаз.isEmpty() && лазПоиск == null) {
            if (!HostileMover.ходыЕсть()) { камня = 2; лазСбоев = 0; return false; }
            стоять(who);
            if (who.field_6012 < лазНеРаньше) { что = "ждёт в укрытии"; return true; }
            ходыВ = who.field_6012;
            HostileMover.ходЗлых(who, мир, камня);
            if (!HostileMover.ходыЕсть()) return false;
            лазПоиск = HostileMover.лаз(who, мир);
        }
        if (лазПоиск != null) {
            что = "думает, куда копать";
            // Up to 1000 search steps per tick; false means the search is unfinished, so wait for
            // the next tick.
            if (!лазПоиск.шаг(1000)) return true;
            List<class_2338> путь = лазПоиск.путь();
            int узлов = лазПоиск.узлов();
            boolean доЗемли = лазПоиск.доЗемли();
            лазПоиск = null;
            if (путь == null || путь.isEmpty()) {
                /* Сначала пробую с одним блоком камня до хода, потом жду и ищу снова,
                 * а на третий раз подряд выбираюсь без лаза. */
                if (камня > 1) {
                    камня = 1;
                    McFriend.LOGGER.info("Боря: своя шахта — лаза наверх с двумя блоками камня до хода злых нет (узлов {}): тесно, держу один блок; я в {}", узлов, тут.method_23854());
                    return true;
                }
                камня = 2;
                if (++лазаНет >= 3) {
                    безЛаза = true;
                    ш.запретить(Set.of());
                    McFriend.LOGGER.info("Боря: своя шахта — лаза наверх в обход хода злых нет третий раз подряд (узлов {}): выбираюсь напрямик, как умеет ходок; я в {}", узлов, тут.method_23854());
                    return false;
                }
                лазНеРаньше = who.field_6012 + 200;
                McFriend.LOGGER.info("Боря: своя шахта — лаза наверх в обход хода злых нет (узлов {}, раз {}): камня рядом нет, жду в укрытии, через 10 с попробую снова; я в {}", узлов, лазаНет, тут.method_23854());
                return true;
            }
                // Cells with the same x and z below the current block are counted only for the
                // log.
                лазаНет = 0;
                int подСебя = 0;
                for (class_2338 к : путь) {
                    if (к.method_10263() == тут.method_10263() && к.method_10260() == тут.method_10260()
                            && к.method_10264() < тут.method_10264()) подСебя++;
                }
                лаз.addAll(путь);
                class_2338 конец = путь.get(путь.size() - 1);
                McFriend.LOGGER.info("Боря: своя шахта — лаз наверх в обход хода злых: клеток {}, под себя {}, {} {}, узлов поиска {}, камня до хода держу {} бл; я в {}",
                        путь.size(), подСебя, доЗемли ? "выйдет на землю в" : "пока до", конец.method_23854(), узлов, камня, тут.method_23854());
        }
        /* Клетки, где уже стою, из лаза убираю. */
        class_2338 след;
        // Removes cells already stood on from the front of the queue; each arrival clears
        // лазСбоев.
        for (след = лаз.peekFirst(); след != null && тут.equals(след);
             след = лаз.peekFirst()) {
            лаз.pollFirst();
            лазСбоев = 0;
        }
        // An empty queue ends the tick. On the next tick a new search starts if hostile paths
        // remain.
        if (след == null) return true;
        что = "копает лаз наверх";
        /* Следующая клетка прямо под ногами: копаю её. */
        if (след.method_10263() == тут.method_10263() && след.method_10260() == тут.method_10260()
                && след.method_10264() == тут.method_10264() - 1) {
            // A fluid below forces a re-plan. An empty cell needs no digging, so the helper just
            // waits. Ore is struck with бить; anything else is dug with копнуть.
            class_2680 s = мир.method_8320(след);
            if (!s.method_26227().method_15769()) {
                лазЗаново(who, след, "под ногами вода или лава");
                return true;
            }
            if (RoutePlanner2.пусто(мир, след, s)) return true;
            if (!RoutePlanner2.ломается(мир, who, ш, Placed.of(мир), след, s, true)) {
                лазЗаново(who, след, "под ногами нельзя ломать"); return true;
            }
            стоять(who);
            if (Cave.руда(s) != null) бить(who, мир, п, след, s);
            else копнуть(who, мир, след, s);
            return true;
        }
        /* Следующая клетка сбоку, не дальше одного блока по высоте: готовлю ступень и шагаю. */
        if (RoutePlanner2.сторона(тут, след) >= 0 && Math.abs(след.method_10264() - тут.method_10264()) <= 1) {
            // While the walker is moving nothing else is done.
            if (иду(who)) return true;
            boolean запас = false;
            Iterator<class_2338> дальше = лаз.iterator();
            дальше.next();
            // запас is true when the cell after the next one is higher, so the step is prepared
            // for climbing on.
            if (дальше.hasNext()) запас = дальше.next().method_10264() > след.method_10264();
            лазКопает = true;
            StepStatus ступень;
            // лазКопает is true only during готовить, and finally clears it even if готовить
            // throws.
            try { ступень = готовить(who, мир, ш, п, тут, след, запас); }
            finally { лазКопает = false; }
            switch (ступень) {
                case РАБОТАЮ: return true;
                case НЕЛЬЗЯ:
                    лазЗаново(who, плохоГде, плохоПочему);
                    return true;
                case ГОТОВА: break;
            }
            // Three failed arrivals on a ready step force a re-plan.
            if (след.equals(иду) && неДошёл >= 3) {
                лазЗаново(who, след, "на готовую ступень не встал"); return true;
            }
            идти(who, след, true);
            return true;
        }
        // Any other next cell (not beside the helper, or more than one block up or down) means the
        // helper has left the passage, so it is re-planned from here.
        лазЗаново(who, тут, "сошёл с лаза");
        return true;
    }
}
