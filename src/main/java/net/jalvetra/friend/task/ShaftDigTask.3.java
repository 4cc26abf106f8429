/*
 * Walks a companion along a dug shaft's stair, and pauses the walk to mine ore seen from it.
 * готовить makes one step passable, one action per tick: it clears blocks above the step, waits
 * out falling blocks, removes loose blocks that would drop in, and backs an empty floor with a
 * placed block. чинить wraps готовить for a step that blocks the way. добывать starts, ticks and
 * ends a MiningTask using the vein state held by who.кирка(), and refuses ore near hostiles or
 * dangerous places. Per-instance fields remember the last step or ore already logged, so each
 * message is written once until its subject changes.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.Placed;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1540;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

public final class ShaftDigTask implements Task {

    /** Что Боря сейчас делает: короткий текст. */
    private String что = "";

    /** Шаги ствола, по которым идём. */
    private final Deque<class_2338> план = new ArrayDeque<>();

    /** Добыча руды, идущая прямо сейчас. */
    private MiningTask добыча;

    /** Жила, которую сейчас добываем; null — руда без жилы. */
    private MiningTask2.Vein добычаЖила;
    /** Возраст Бори в тиках на начало добычи. */
    private int добычаС;
    /** {@code жила.добыто} на начало добычи. */
    private int добычаБыло;

    /** Выключает добычу руды из шахты. */
    public static volatile boolean безДобычиНаСтенде;

    /**
     * Passed as the last argument to every RoutePlanner2.ломается call in готовить, so it changes
     * which blocks count as breakable.
     */
    private boolean лазКопает;

    /**
     * While non-null, cells recorded in дошёл also count as places from which добывать looks for
     * ore.
     */
    private CaveRoute вылазка;

    /** Клетки, до которых я уже дошёл. */
    private final Set<class_2338> дошёл = new HashSet<>();

    /**
     * Reset to zero in добывать whenever a mining tick raises п.всего().
     */
    private int пустых;

    /** Не отказываться от руды, когда рядом много злых. */
    public static volatile boolean БЕЗ_МНОГО_ЗЛЫХ;

    /** Руда, о которой уже сказал в лог, что не беру её из-за злых. */
    private class_2338 рудаНеВзял;

    /**
     * Result of готовить: РАБОТАЮ means the caller should call again next tick, because the world
     * state is re-read on every call rather than tracked here.
     */
    private enum StepStatus {
        /** Ступень готова: можно вставать. */
        ГОТОВА,
        /** На этом тике над ступенью идёт работа. */
        РАБОТАЮ,
        /** Ступень не подготовить. */
        НЕЛЬЗЯ
    }

    /** Причина и место последнего {@link StepStatus#НЕЛЬЗЯ}: для лога. */
    private String плохоПочему = "";
    /**
     * Null until the first НЕЛЬЗЯ; set together with плохоПочему only by нельзя.
     */
    private class_2338 плохоГде;

    /** Иду по лестнице. */
    private boolean поЛестнице;

    /** Срывов с лестницы подряд. */
    private int срывов;

    /**
     * Static volatile switch shared by every instance; when set, готовить skips the walk-and-log
     * guard and uses the simpler centring branch.
     */
    public static volatile boolean БЕЗ_СТОРОЖА_ПОДЪЁМА;

    /** Последняя ступень, о которой уже сказал, что её не починить: чтоб не повторяться. */
    private class_2338 неЧинится;

    /**
     * Последние ступени, о которых уже сказал, что чиню их и что стою на их краю: чтоб не повторяться.
     */
    private class_2338 чиню, крайСказал;

    /**
     * Короткий отчёт для лога: блоки вокруг ног, существа рядом и на чём Боря сидит.
     */
    private static String вокруг(class_3218 мир, BoryaEntity who, Shaft ш) {
        // Used only for log text; it reads the world but changes nothing.
        class_2338 я = who.method_24515();
        StringBuilder с = new StringBuilder("ноги ").append(я.method_23854())
                .append(", на земле ").append(who.method_24828());
        // Rows run from two above the feet down to two below, each showing the 3x3 ring at that
        // height; air prints as "." and shaft cells get a "(С)" prefix.
        for (int dy = 2; dy >= -2; dy--) {
            с.append(" | y").append(dy > 0 ? "+" : "").append(dy).append(":");
            for (int dz = -1; dz <= 1; dz++) {
                с.append(dz == -1 ? " " : " / ");
                for (int dx = -1; dx <= 1; dx++) {
                    class_2338 к = я.method_10069(dx, dy, dz);
                    class_2680 s = мир.method_8320(к);
                    String имя = s.method_26215() ? "." : class_7923.field_41175.method_10221(s.method_26204()).method_12832();
                    с.append(dx == -1 ? "" : " ").append(ш.место(к) ? "(С)" : "").append(имя);
                }
            }
        }
        с.append(" | рядом:");
        int рядом = 0;
        // Lists entities within the hitbox grown by 2 blocks each way, stopping at 8 so the line
        // stays bounded, and prints "никого" when there are none.
        for (class_1297 кто : мир.method_8335(who, who.method_5829().method_1014(2.0))) {
            с.append(' ').append(class_7923.field_41177.method_10221(кто.method_5864()).method_12832())
                    .append('@').append(кто.method_24515().method_23854());
            if (++рядом >= 8) break;
        }
        if (рядом == 0) с.append(" никого");
        if (who.method_5854() != null) с.append(" | сидит в ")
                .append(class_7923.field_41177.method_10221(who.method_5854().method_5864()).method_12832());
        return с.toString();
    }

    /**
     * Always returns НЕЛЬЗЯ, so callers can write return нельзя(...) and still leave the cell and
     * reason behind for the log in чинить.
     */
    private StepStatus нельзя(class_2338 где, String почему) {
        плохоГде = где;
        плохоПочему = почему;
        return StepStatus.НЕЛЬЗЯ;
    }

    /**
     * Готовит ступеньку {@code след}.
     *
     * @param след куда ставим ноги
     * @param от   откуда: решает, долбить ли уровень над головой
     */
    private StepStatus готовить(
            BoryaEntity who, class_3218 мир, Shaft ш, Shaft.Trek п,
            class_2338 от, class_2338 след) {
        // Same as the full form with запас false, so a flat or rising step frees only one cell
        // above it.
        return готовить(who, мир, ш, п, от, след, false);
    }

    private StepStatus готовить(
            BoryaEntity who, class_3218 мир, Shaft ш, Shaft.Trek п,
            class_2338 от, class_2338 след, boolean запас) {
        Placed твоё = Placed.of(мир);
        // Сколько клеток над ступенью освободить: при спуске и с запасом — на одну больше.
        int выше = след.method_10264() >= от.method_10264() && !запас ? 1 : 2;
        if (жарко(мир, след)) return нельзя(след, "лава ближе трёх клеток");

        // При подъёме нужно место и над головой на старой ступени.
        List<class_2338> клетки = new ArrayList<>(4);
        if (след.method_10264() > от.method_10264()) клетки.add(от.method_10086(2));
        // Cells are listed top-down, and the loop acts on the first cell that needs work, so at
        // most one block is broken per call and upper cells are cleared first.
        for (int i = выше; i >= 0; i--) клетки.add(след.method_10086(i));

        for (class_2338 к : клетки) {
            class_2680 s = мир.method_8320(к);
            // Fluid is checked before emptiness, so a cell holding water or lava refuses even if
            // пусто would accept it.
            if (!s.method_26227().method_15769()) return нельзя(к, "вода или лава");
            if (RoutePlanner2.пусто(мир, к, s)) {
                if (RoutePlanner2.вредит(s)) return нельзя(к, "опасное");
                continue;
            }
            if (!RoutePlanner2.ломается(мир, who, ш, твоё, к, s, лазКопает)) return нельзя(к, "нельзя ломать");
            стоять(who);
            // Руду бью как руду, остальное просто копаю.
            if (UndergroundOreFinder.руда(s) != null) бить(who, мир, п, к, s);
            else копнуть(who, мир, к, s);
            // Returning here leaves the rest of the list for later calls; the next call rebuilds
            // the list and skips cells that are already empty.
            return StepStatus.РАБОТАЮ;
        }

        class_2338 верх = след.method_10086(выше);
        // Над ступенью падают блоки: жду, пока упадут.
        if (!мир.method_18467(class_1540.class, new class_238(
                след.method_10263(), след.method_10264(), след.method_10260(),
                след.method_10263() + 1, след.method_10264() + 16, след.method_10260() + 1)).isEmpty()) {
            стоять(who);
            return StepStatus.РАБОТАЮ;
        }

        // Сыпучий блок над расчищенным местом обрушится: убираю его заранее.
        class_2338 над = верх.method_10084();
        class_2680 сверху = мир.method_8320(над);
        // Only digs the loose block when верх itself can be fallen through per
        // class_2346.method_10128 and the block may be broken; otherwise the step proceeds.
        if (сверху.method_26204() instanceof class_2346
                && class_2346.method_10128(мир.method_8320(верх))
                && RoutePlanner2.ломается(мир, who, ш, твоё, над, сверху, лазКопает)) {
            стоять(who);
            копнуть(who, мир, над, сверху);
            return StepStatus.РАБОТАЮ;
        }

        class_2338 пол = след.method_10074();
        class_2680 подНогами = мир.method_8320(пол);
        if (!подНогами.method_26227().method_15769())
            return нельзя(пол, "под ступенью вода или лава");

        // A floor without a solid top face is acceptable only if it is empty, which leads to the
        // placing branch; anything else refuses the step.
        if (!подНогами.method_26206(мир, пол, class_2350.field_11036)) {
            if (!RoutePlanner2.пусто(мир, пол, подНогами)) return нельзя(пол, "под ступенью не пол");
            // Под ступенью пусто, а я над этой пустотой: сперва встаю точно на середину своей ступени.
            if (who.method_5829().method_994(new class_238(пол)) && !БЕЗ_СТОРОЖА_ПОДЪЁМА) {
                if (!who.method_24515().equals(от) && !who.гдеСтоит().equals(от)) {
                    идти(who, от, true);
                } else {
                    // The edge message is logged once per step, tracked through крайСказал.
                    if (!who.method_24515().equals(от) && !от.equals(крайСказал)) {
                        крайСказал = от;
                        McFriend.LOGGER.info("Боря: своя шахта — стою на краю своей ступени {}, " +
                                        "серединой над {}: встаю на середину", от.method_23854(), who.method_24515().method_23854());
                    }
                    стоять(who);
                    // Horizontal velocity is zeroed and vertical kept, then he is moved to the
                    // centre of от at his current height with unchanged rotation.
                    var v = who.method_18798();
                    who.method_18800(0, v.field_1351, 0);
                    who.method_5808(от.method_10263() + 0.5, who.method_23318(),
                            от.method_10260() + 0.5, who.method_36454(), who.method_36455());
                }
                return StepStatus.РАБОТАЮ;
            }
            стоять(who);
            // With the guard off, centring depends only on method_24515 matching от; otherwise he
            // walks to от.
            if (БЕЗ_СТОРОЖА_ПОДЪЁМА &&
                    who.method_5829().method_994(new class_238(пол))) {
                if (who.method_24515().equals(от)) {
                    var v = who.method_18798();
                    who.method_18800(0, v.field_1351, 0);
                    who.method_5808(от.method_10263() + 0.5, who.method_23318(),
                            от.method_10260() + 0.5, who.method_36454(), who.method_36455());
                } else идти(who, от, true);
                return StepStatus.РАБОТАЮ;
            }
            // Подкладываю блок под ступень; нечего подложить — домой.
            if (!Burrow.поставить(who, мир, пол)) {
                McFriend.LOGGER.info("Боря: своя шахта — под ступень {} нечего подложить", след.method_23854());
                домой(who, мир, ш, п, "нет блоков");
            }
            return StepStatus.РАБОТАЮ;
        }
        return StepStatus.ГОТОВА;
    }

    /**
     * Чинит ступень {@code к}, если я стою у ступени {@code от}. Возвращает true, пока идёт починка.
     */
    private boolean чинить(BoryaEntity who, class_3218 мир, Shaft ш, Shaft.Trek п, int от, int к) {
        // от and к are indices into ш.ступени(); out-of-range values throw from get.
        class_2338 тут = ш.ступени().get(от), след = ш.ступени().get(к);
        // Repair happens only within 1.5 blocks of step от; farther away it returns false without
        // touching the step.
        if (!who.method_24515().method_19771(тут, 1.5)) return false;
        switch (готовить(who, мир, ш, п, тут, след)) {
            case РАБОТАЮ -> {
                // Each repaired step is logged once, tracked by чиню; что is set on every working
                // tick.
                if (!след.equals(чиню)) {
                    чиню = след;
                    McFriend.LOGGER.info("Боря: своя шахта — ступень {} не пройти: чиню её; " +
                            "я на ступени {}", след.method_23854(), тут.method_23854());
                }
                что = "чинит лестницу";
                return true;
            }
            // An unrepairable step is logged once per step through неЧинится, using the reason and
            // cell left by нельзя.
            case НЕЛЬЗЯ -> {
                if (!след.equals(неЧинится)) {
                    неЧинится = след;
                    McFriend.LOGGER.info("Боря: своя шахта — ступень {} не починить: {} в {}",
                            след.method_23854(), плохоПочему, плохоГде.method_23854());
                }
                return false;
            }
            // ГОТОВА means the step needs nothing, so there is no repair to continue.
            default -> {
                return false;
            }
        }
    }

    /**
     * Учитывает срыв с лестницы, если я шёл по ней.
     */
    private void сорвался(BoryaEntity who) {
        // Counts a slip only while поЛестнице is set and clears it, so repeated calls add one slip
        // until the flag is set again.
        if (!поЛестнице) return;
        поЛестнице = false;
        срывов++;
        McFriend.LOGGER.info("Боря: своя шахта — сошёл с лестницы, не дойдя ({} раз подряд); " +
                "я в {}", срывов, who.method_24515().method_23854());
    }

    /**
     * Ступень не выкопать: план сбрасывается, трасса ищется заново.
     */
    private void переложить(BoryaEntity who, class_2338 где, String почему) {
        McFriend.LOGGER.info("Боря: своя шахта — ступень не выкопать, {} в {}: ищу трассу заново",
                почему, где.method_23854());
        // Only logs and empties план; nothing else is reset here.
        план.clear();
    }

    /** Добыча руды из шахты; true, если этот тик занят добычей или починкой пола. */
    private boolean добывать(BoryaEntity who, class_3218 мир, Shaft ш, Shaft.Trek п) {
        if (безДобычиНаСтенде) return false;
        MiningTask2 к = who.кирка();

        // Floor repair runs first, but only while no mining is in progress, so a running
        // MiningTask is never interrupted by it.
        if (добыча == null && чинитьПол(who, мир, ш)) return true;

        if (добыча == null) {
            class_2338 я = who.method_24515();
            // Смотрю руду только со своей шахты или с уже пройденных клеток вылазки.
            if (ш.место(я) || вылазка != null && дошёл.contains(я))
                к.самОт = я.method_10062();
            if (к.самОт == null) return false;

            // Прежняя жила: докапываю её или бросаю.
            if (к.жила != null) {
                // A leftover vein is dropped if it cannot be continued, or marked finished once it
                // is no longer near самОт.
                if (!к.докопать(мир, who)) к.бросить(мир, "докапывать нельзя");
                else if (!рядом(к.жила, к.самОт)) к.докопал(мир);
            }
            // A new ore search runs only when no vein remains, so an unfinished vein takes
            // priority.
            class_2338 начало = к.жила != null ? null : к.найти(мир, who);

            // Рядом много злых: руду не беру.
            if (!БЕЗ_МНОГО_ЗЛЫХ && (к.жила != null || начало != null)
                    && ShaftEvasion.многоЗлых(who, мир) != null) {
                class_2338 ближний = начало != null ? начало : к.следующий(мир, who, null);
                // The refusal is logged once per ore cell via рудаНеВзял; when no cell is known,
                // it is logged on every call because рудаНеВзял becomes null.
                if (ближний == null || !ближний.equals(рудаНеВзял)) {
                    рудаНеВзял = ближний == null ? null : ближний.method_10062();
                    McFriend.LOGGER.info("Боря: своя шахта — руда в {}, а злых рядом {}: не беру",
                            ближний == null ? "—" : ближний.method_23854(),
                            ShaftEvasion.злыхРядом(who));
                }
                // A vein is abandoned as a whole, while a single ore cell is marked unreachable
                // through недостать.
                if (к.жила != null) к.бросить(мир, "рядом злые");
                else if (ближний != null) к.недостать(мир, ближний);
                return false;
            }

            // Руда у злого или у опасного места: не беру.
            boolean злыеЕсть = (к.жила != null || начало != null)
                    && ShaftEvasion.злойУ(who, who.method_24515(), 32.0) != null;
            // Example: a hostile 20 blocks from him but 15 from the ore makes злыеЕсть true, yet
            // злой stays null, so the ore is still taken unless a dangerous place is within 10 of
            // it.
            if ((!ш.опасные().isEmpty() || злыеЕсть) && (к.жила != null || начало != null)) {
                class_2338 ближний = начало != null ? начало : к.следующий(мир, who, null);
                class_1308 злой = ближний == null || !злыеЕсть
                        ? null : ShaftEvasion.злойУ(who, ближний, 10.0);
                if (ближний != null && (злой != null || ш.опасноБлиже(ближний, 10.0))) {
                    McFriend.LOGGER.info("Боря: своя шахта — руда в {} у {}: не беру",
                            ближний.method_23854(), злой != null
                                    ? "злого (" + злой.method_5864().method_5897().getString()
                                    + " в " + злой.method_24515().method_23854() + ")"
                                    : "опасного места");
                    if (к.жила != null) к.бросить(мир, злой != null
                            ? "рядом злой" : "у опасного места");
                    else к.недостать(мир, ближний);
                    return false;
                }
            }
            if (к.жила == null && начало == null) return false;

            стоять(who);
            // A fresh MiningTask is created and begun for each mining run; its start age and the
            // vein's mined count are recorded for the timeout and for later comparison.
            добыча = new MiningTask();
            добыча.begin(who);
            добычаЖила = к.жила;
            добычаС = who.field_6012;
            // For ore without a vein the baseline is 0.
            добычаБыло = к.жила == null ? 0 : к.жила.добыто;
            if (добычаЖила != null) {
                class_2338 где = начало != null ? начало : к.следующий(мир, who, null);
                McFriend.LOGGER.info("Боря: своя шахта — вижу руду: {} в {}, жила {} бл; " +
                                "я в {}, смотрю от {}{}",
                        добычаЖила.какая.метка, где == null ? "—" : где.method_23854(),
                        добычаЖила.блоки.size(), я.method_23854(),
                        к.самОт.method_23854(),
                        начало == null ? " (докапываю прежнюю, осталось " + к.осталось(мир) + ")" : "");
            }
        }

        // Мешок полон и выкинуть нечего: заканчиваю добычу.
        if (BagKeeper.забит(who) && BagKeeper.выкинуть(who).method_7960()) {
            п.бросил = "мешок полон";
            кончитьДобычу(who, мир, п, "мешок полон");
            return true;
        }
        // п.всего() is compared before and after the tick to tell whether this tick added
        // anything.
        int было = п.всего();
        добыча.tick(who);
        что = добыча.doing();
        дело(who);
        if (п.всего() > было) пустых = 0;
        if (добыча.done(who)) {
            кончитьДобычу(who, мир, п, null);
        } else if (who.field_6012 - добычаС > 4800) {
            // Добыча затянулась.
            кончитьДобычу(who, мир, п, "долго");
        }
        // Once mining has started every path returns true, so the tick counts as busy even on the
        // tick mining ends.
        return true;
    }

    private int полС = -1;

    private int полСтавилВ = -1073741824;
    private static final int ИЗНОС_КАМНЯ = 4;

    private int камней;

    /**
     * Static volatile switch shared by every instance and visible across threads.
     */
    public static volatile boolean НАВЕРХУ_ПО_СТАРОМУ;
}
