/*
 * Runs a bot's own mining shaft, one tick at a time. место picks an entrance candidate, walks to
 * it, runs RouteSearch in slices to find a stair path down, then founds the shaft, fills план with
 * that path and switches the trek to ВНИЗ. послеОпасности handles an alarm about a hostile: it
 * drops the current vein, finds where the hostile's wall sits relative to the stairs or a floor
 * corridor, and then trims the stairs, closes a corridor or heads home. The fields carry state
 * between ticks: the candidate, the pending search, places rejected on this trek and where work
 * was interrupted.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Своя шахта: место для входа, лестница вниз, отход от злых.
 */
public final class ShaftDigTask implements Task {
    private String что = "";
    private class_2338 иду;
    private int послалВ;
    private int неДошёл;
    private RouteSearch поиск;
    /**
     * Stair cells queued when the shaft is founded; cleared whenever the stairs below a hostile
     * are trimmed, so a new route has to be built.
     */
    private final Deque<class_2338> план = new ArrayDeque<>();
    private int безТрассы;
    private class_2338 кандидат;
    /**
     * Packed positions (method_10063) of rejected candidates, for both "no stairs from here" and
     * "could not reach"; both sets are cleared when п.начат changes, and местаПохода tracks that
     * change.
     */
    private final Set<Long> плохиеМеста = new HashSet<>();
    private final List<class_2338> неДойти = new ArrayList<>();
    private long местаПохода = -1L;
    /**
     * Passed to найтиМесто as the walk-back rule; null means the rule is off, and it is nulled
     * after founding or giving up so it is worked out again.
     */
    private Set<Long> назад;
    private boolean выбираюсь;
    private Sortie вылазка;
    private boolean упёрлась;
    /**
     * прерванГде, прерванЭтаж and прерванВПещере record where work stopped; послеОпасности uses
     * them to choose what to abandon.
     */
    private class_2338 прерванГде;
    private int прерванЭтаж = -1;
    private boolean прерванВПещере;
    private long согналиВ = -4611686018427387904L;

    /**
     * Passed to HostileMover.ходЗлых and reset to 2 just before that call.
     */
    private int камня = 2;

    /** Злой помешал в своей шахте: решить, что бросить и куда уходить. */
    private void послеОпасности(BoryaEntity who, net.minecraft.class_3218 мир,
            Shaft ш, Shaft.Trek п,
            Shaft.Alarm с) {
        // An alarm is counted only after 600 quiet units since the previous one, because согналиВ
        // moves on every alarm: alarms at 1000, 1300 and 1700 count once, since no gap reaches
        // 600.
        if (мир.method_8510() - согналиВ >= 600) п.согнали++;
        согналиВ = мир.method_8510();
        net.minecraft.class_2338 я = who.method_24515();
        // Read before вылазка is cleared on the next line, because the cave case further down
        // depends on it.
        boolean былВПещере = прерванВПещере || вылазка != null;
        вылазка = null;
        // Falls back to the bot's own block when no interruption point is known.
        net.minecraft.class_2338 где = прерванГде != null ? прерванГде : я;
        // Жилу бросаем; на время броска «откуда уходить» — где стою, если не задано.
        Pickaxe к = who.кирка();
        if (к.жила != null) {
            net.minecraft.class_2338 было = к.самОт;
            к.самОт = было != null ? было : я.method_10062();
            к.бросить(мир, "опасное место");
            к.самОт = было;
        }
        // На какой ступени лестницы стоит стена злого.
        int стенаНа = -1;
        // Defaults to the first wall cell, so the floor check below still has a cell when no stair
        // step matches.
        net.minecraft.class_2338 стенаКлетка = с.стена().isEmpty() ? null : с.стена().get(0);
        // The first matching step wins; the inner break leaves only the inner loop, and стенаНа ≥
        // 0 stops the outer one. A wall cell matches a step with the same x and z and y from
        // step.y to step.y+2: for a step at y=40, y=42 matches and y=43 does not.
        for (int i = 0; i < ш.ступени().size() && стенаНа < 0; i++) {
            net.minecraft.class_2338 ст = ш.ступени().get(i);
            for (net.minecraft.class_2338 кл : с.стена())
                if (ст.method_10263() == кл.method_10263()
                        && ст.method_10260() == кл.method_10260()
                        && кл.method_10264() >= ст.method_10264()
                        && кл.method_10264() <= ст.method_10264() + 2) {
                    стенаНа = i;
                    стенаКлетка = кл;
                    break;
                }
        }
        int ступень = ш.гдеЯ(who);
        int этаж = ступень < 0 ? ш.этажГде(who) : -1;
        // Off the stairs, on a started floor the index of its площадка is used (-1 if indexOf
        // finds nothing); otherwise the nearest step is used.
        if (ступень < 0) ступень = этаж >= 0 && ш.этаж(этаж).начат()
                ? ш.ступени().indexOf(ш.этаж(этаж).площадка()) : ш.ближняя(who);
        // Злой между мной и выходом: стена на ступени выше моей или на моей же, но не ниже меня.
        boolean домЗаСтеной = стенаНа >= 0 && (стенаНа < ступень
                || стенаНа == ступень && стенаКлетка.method_10264() >= я.method_10264());
        // На этаже: стена в том же коридоре, что и я, но ближе меня к площадке.
        if (!домЗаСтеной && стенаНа < 0 && стенаКлетка != null && этаж >= 0
                && ш.этаж(этаж).начат()) {
            Shaft.Floor э = ш.этаж(этаж);
            net.minecraft.class_2338 п0 = э.площадка();
            // Both corridor indexes must be valid and equal, and the wall cell must be nearer the
            // площадка than the bot by method_19455.
            домЗаСтеной = э.коридорГде(стенаКлетка) >= 0
                    && э.коридорГде(стенаКлетка) == э.коридорГде(я)
                    && стенаКлетка.method_19455(п0) < я.method_19455(п0);
        }
        if (домЗаСтеной) {
            // Лестницу ниже стены бросаю, коридор этажа закрываю, наверх выбираюсь сам.
            камня = 2;
            HostileMover.ходЗлых(who, мир, камня);
            // Keeps the stairs above the wall by passing the step just above it; a wall on step 0,
            // or one found only on a floor, trims nothing.
            int брошено = стенаНа >= 1 ? ш.обрезать(стенаНа - 1) : 0;
            // The corridor is closed only when the wall was found on the floor, not on the stairs.
            if (этаж >= 0 && стенаНа < 0) {
                int коридор = ш.этаж(этаж).коридорГде(я);
                if (коридор >= 0) ш.этаж(этаж).закрыть(коридор);
            }
            McFriend.LOGGER.info("Боря: своя шахта — тут опасно (злой был в {}), "
                    + "он между мной и выходом: домой, наверх выберусь сам{}; "
                    + "согнали {} раз за поход; я в {}",
                    с.злой().method_23854(),
                    брошено > 0 ? ", лестницу от стены вниз бросаю"
                                + " (ступеней " + брошено + ")" : "", п.согнали, я.method_23854());
            вылазка = null;
            // Heads home only while the trek is going down; the bot climbs on its own either way,
            // and послалВ is set 20 back.
            if (п.шаг == Shaft.Direction.ВНИЗ) домой(who, мир, ш, п, "злые");
            вылазка = null;
            выбираюсь = true;
            ш.наверхСам(true);
            послалВ = who.field_6012 - 20;
            return;
        }
        // Злой рядом с лестницей ниже меня.
        int ниже = -1;
        // Looks for steps below the bot within 8.0 of the hostile via method_19771. The scan is
        // skipped when a stair wall was found, when the bot was in a cave, or when the
        // interruption was on a floor.
        for (int i = ступень + 1; стенаНа < 0 && !былВПещере && прерванЭтаж < 0
                && i < ш.ступени().size() && ниже < 0; i++)
            if (ш.ступени().get(i).method_19771(с.злой(), 8.0)) ниже = i;
        String status;
        if (стенаНа < 0 && ниже < 0) {
            if (былВПещере) {
                status = "в ту пещеру больше не загляну";
            } else if (прерванЭтаж >= 0 && ш.этаж(прерванЭтаж).начат()) {
                // Коридор, где прервались (или следующий по очереди), закрываем.
                Shaft.Floor э = ш.этаж(прерванЭтаж);
                // If the interruption point lies in no corridor, the next face's corridor is
                // closed instead; a null face means the floor was already finished.
                int коридор = э.коридорГде(где);
                if (коридор < 0) {
                    Shaft.Face з = э.следующий();
                    коридор = з == null ? -1 : з.коридор();
                }
                if (коридор >= 0) э.закрыть(коридор);
                status = коридор < 0
                        ? "этаж " + (прерванЭтаж + 1) + " и так кончен"
                        : "коридор этажа " + (прерванЭтаж + 1) + (коридор == 0 ? " вправо" : " влево")
                                + " от лестницы бросаю, "
                                + (э.следующий() == null ? "этаж кончен" : "копаю в другую сторону");
            } else {
                status = "туда больше не пойду";
            }
        } else {
            // Лестницу ниже стены (или ниже меня) бросаю, трассу прокладываю заново.
            int до = стенаНа >= 0 ? Math.max(0, стенаНа - 1) : Math.max(0, ступень);
            int брошено = ш.обрезать(до);
            // Drops the old route, the pending search and the stuck counters, so the next tick
            // plans fresh stairs from the trimmed end.
            план.clear();
            поиск = null;
            упёрлась = false;
            безТрассы = 0;
            status = "лестницу ниже ступени " + до + " бросаю (ступеней " + брошено
                    + "), новую поведу в сторону";
        }
        McFriend.LOGGER.info("Боря: своя шахта — тут опасно (злой был в {}): {}; согнали {} раз за поход; я в {}",
                с.злой().method_23854(), status, п.согнали, я.method_23854());
        // Сгоняют снова и снова — домой.
        if (п.согнали >= 3 && п.шаг == Shaft.Direction.ВНИЗ) домой(who, мир, ш, п, "злые");
    }

    /**
     * Per-tick entrance step: if a shaft already exists it only switches to ВНИЗ. Otherwise it
     * waits for назадСчитан, picks or keeps a candidate, walks to it, searches for stairs, and
     * either founds the shaft or rejects the place.
     */
    private void место(BoryaEntity who, net.minecraft.class_3218 мир, Shaft ш, Shaft.Trek п) {
        if (ш.есть()) { п.шаг = Shaft.Direction.ВНИЗ; return; }
        // Новый поход — новые места.
        if (местаПохода != п.начат) {
            местаПохода = п.начат;
            плохиеМеста.clear();
            неДойти.clear();
        }
        if (!назадСчитан(who, мир, п)) {
            что = "ищет место для шахты";
            стоять(who);
            return;
        }
        if (кандидат == null) {
            кандидат = найтиМесто(who, мир);
            if (кандидат == null) {
                McFriend.LOGGER.info("Боря: своя шахта — места для входа нет (смотрел {} мест, не дошёл до {})",
                        плохиеМеста.size(), неДойти.size());
                назад = null;
                // No candidate at all ends the trek; назад is nulled first so it is worked out
                // again next time.
                домой(who, мир, ш, п, "нет места");
                return;
            }
            неДошёл = 0;
            HomeMemory.Home дом = who.дом().дом();
            McFriend.LOGGER.info("Боря: своя шахта — место входа {}, от края дома {}",
                    кандидат.method_23854(),
                    дом == null ? "дома нет"
                            : String.format(Locale.ROOT, "%.0f бл",
                                    HomeDistances.отКраяДома(дом, кандидат.method_10263() + .5,
                                            кандидат.method_10260() + .5)));
        }

        что = "ищет место для шахты";
        // Сначала дойти до места.
        if (who.method_5707(net.minecraft.class_243.method_24955(кандидат)) > 6.25) {
            идти(who, кандидат, false);
            // After 6 failed approaches the place is marked both bad and unreachable; the fourth
            // unreachable place sends the bot home.
            if (неДошёл >= 6) {
                McFriend.LOGGER.info("Боря: своя шахта — до места {} не дойти (я в {}): "
                        + "рядом с ним больше не ищу; таких мест {}",
                        кандидат.method_23854(), who.method_24515().method_23854(), неДойти.size() + 1);
                плохиеМеста.add(кандидат.method_10063());
                неДойти.add(кандидат);
                кандидат = null;
                иду = null;
                неДошёл = 0;
                if (неДойти.size() >= 4) {
                    McFriend.LOGGER.info("Боря: своя шахта — места для входа нет: не дошёл до {} мест",
                            неДойти.size());
                    домой(who, мир, ш, п, "нет места");
                }
            }
            return;
        }
        стоять(who);
        // Лестницу ищем по частям, не более 1000 узлов за тик.
        if (поиск == null)
            поиск = new RouteSearch(мир, who, ш, кандидат, -1, -58);
        // RouteSearch is advanced by at most 1000 nodes per tick; false means not finished, and
        // the search resumes from the same object next tick.
        if (!поиск.шаг(1000)) return;
        List<net.minecraft.class_2338> путь = поиск.путь();
        int узлов = поиск.узлов();
        boolean доДна = поиск.доЦели();
        поиск = null;
        // A path is rejected if it is empty or its last cell is above Shaft.ЭТАЖИ[0], that is, if
        // the stairs cannot reach the first floor level.
        if (путь == null || путь.isEmpty()
                || путь.get(путь.size() - 1).method_10264() > Shaft.ЭТАЖИ[0]) {
            McFriend.LOGGER.info("Боря: своя шахта — от {} лестницу не проложить (узлов {}): ищу другое место",
                    кандидат.method_23854(), узлов);
            плохиеМеста.add(кандидат.method_10063());
            кандидат = null;
            // The limit of 8 also counts unreachable places, since those are added to плохиеМеста
            // as well.
            if (плохиеМеста.size() >= 8) домой(who, мир, ш, п, "нет места");
            return;
        }
        ш.основать(кандидат);
        назад = null;
        план.clear();
        план.addAll(путь);
        п.шаг = Shaft.Direction.ВНИЗ;
        McFriend.LOGGER.info("Боря: своя шахта — вход в {}, лестница {}: ступеней {}, поворотов {}, узлов поиска {}",
                кандидат.method_23854(), доДна ? "до дна"
                        : "до высоты " + путь.get(путь.size() - 1).method_10264() + " (до дна не пройти)",
                путь.size(), повороты(кандидат, путь), узлов);
        кандидат = null;
    }

    /** Сколько раз лестница меняет сторону. */
    private static int повороты(net.minecraft.class_2338 от, List<net.minecraft.class_2338> путь) {
        int повороты = 0;
        int было = -1;
        net.minecraft.class_2338 прошлая = от;
        for (net.minecraft.class_2338 с : путь) {
            int сторона = RouteSearch.сторона(прошлая, с);
            if (было >= 0 && сторона != было) повороты++;
            было = сторона;
            прошлая = с;
        }
        return повороты;
    }

    /** Почему место не годится под вход; первое — годится. */
    private static final String[] НЕ_ВХОД = {
        "годится",
        "не земля",
        "песок или гравий",
        "под листвой",
        "не встать",
        "твои блоки рядом",
        "вода или лава рядом",
        "уже смотрел",
        "рядом с местом, куда не дошёл",
        "мир не загружен",
        "оттуда пешком назад не дойти",
    };

    /** Место входа, откуда дойду назад пешком; такого нет — ближнее без этого правила. */
    private net.minecraft.class_2338 найтиМесто(BoryaEntity who, net.minecraft.class_3218 мир) {
        // When the walk-back rule is present, the search runs a second time without it, so a
        // fallback is ready and a changed choice can be logged.
        Set<Long> назад = this.назад;
        net.minecraft.class_2338 место = найтиМесто(who, мир, назад);
        if (назад == null) return место;
        net.minecraft.class_2338 безПравила = найтиМесто(who, мир, null);
        if (место == null) {
            McFriend.LOGGER.info("Боря: своя шахта — мест входа, откуда дойду назад пешком, нет "
                    + "(клеток обхода {}): беру, как раньше, {}",
                    назад.size(),
                    безПравила == null ? "и так места нет" : безПравила.method_23854());
            return безПравила;
        }
        if (!место.equals(безПравила)) {
            McFriend.LOGGER.info("Боря: своя шахта — место входа {} вместо ближнего {}: "
                    + "от ближнего пешком назад не дойти",
                    место.method_23854(),
                    безПравила == null ? "—" : безПравила.method_23854());
        }
        return место;
    }

}
