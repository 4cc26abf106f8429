/*
 * Chooses and follows a staircase shaft for the bot. Entry picking scans a ring of columns around
 * home, or around the bot when there is no home, for the nearest acceptable surface cell. It runs
 * a strict pass first and a lenient one second. It can also require that the cell lies in a
 * walk-back set, which назадСчитан fills a slice at a time over several ticks. вниз then runs once
 * per tick while descending: it mines, runs cave detours, works floors, walks or digs the stairs,
 * or gives up and goes home. It keeps its progress in the instance fields.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.move.Terrain;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3481;

public final class ShaftTask implements Task {

    /**
     * Status text; вниз sets it to "спускается" while walking the stairs and to "поднимается на
     * этаж выше" while climbing back.
     */
    private String что = "";

    /**
     * Reset to 0 when a cave detour starts; once it reaches 6 during descent, вниз gives up and
     * goes home.
     */
    private int неДошёл;
    // Куда НЕ лезть. Ключ — номер клетки.
    private final Set<Long> плохиеМеста = new HashSet<>();
    // Куда Боря дойти не смог: места ближе 12 блоков от них не берутся.
    private final List<class_2338> неДойти = new ArrayList<>();

    // Обратный путь считается добавками, не больше 500 клеток за тик.
    private Set<Long> назад;
    /**
     * Frontier of the walk-back search; null once the search has finished, or before any search
     * has started.
     */
    private ArrayDeque<class_2338> назадОчередь;
    /**
     * Holds the Shaft.Trek начат value that the current walk-back set belongs to; a different
     * value forces a fresh search.
     */
    private long назадПоход = -1;
    private boolean назадГотов;
    private int назадТиков;


    /**
     * Index of the stair last checked for a cave opening; it starts at -2, so it differs from
     * every index, including -1.
     */
    private int осмотрелНа = -2;
    private boolean выбираюсь;


    /**
     * Belt whose floor is still being worked; when it is 0 or more, вниз keeps handing control to
     * этаж before it looks at the stairs.
     */
    private int наЭтаже = -1;

    /**
     * Active cave detour; while it is set, вниз runs it before any stair logic.
     */
    private CaveRoute вылазка;
    private final Set<class_2338> дошёл = new HashSet<>();

    private class_2338 окноСмотрел;
    private boolean упёрлась;
    /**
     * One flag per belt (0–2), set once that belt's floor platform has no next target left.
     */
    private final boolean[] этажПройден = new boolean[3];


    private class_2338 осмотрелТут;

    private int пустых;

    /**
     * When true, вПещеру skips the many-hostiles check; volatile so that a write from another
     * thread is seen here.
     */
    public static volatile boolean БЕЗ_МНОГО_ЗЛЫХ;

    private boolean поЛестнице;

    /**
     * Reset to 0 each time a deeper stair index is reached; at 2 or more the last argument of идти
     * becomes false, and at 6 the bot goes home.
     */
    private int срывов;
    private int дошёлДо = -1;

    // Сначала ищет строго, потом попроще.
    private class_2338 найтиМесто(final BoryaEntity who, final class_3218 мир, final Set<Long> назад) {

        // Index 0 of the tally stays unused, because вход returns 0 for success and почемуНет
        // starts reading at 1.
        int[] счёт = new int[НЕ_ВХОД.length];
        class_2338 место = найтиМесто(who, мир, true, счёт, назад);
        if (место != null) return место;

        // Lenient pass with its own tally, so the log can report the rejection reasons of both
        // passes separately.
        int[] проще = new int[НЕ_ВХОД.length];
        место = найтиМесто(who, мир, false, проще, назад);
        McFriend.LOGGER.info("Боря: своя шахта — хорошего места для входа нет ({}); {}",
                почемуНет(счёт),
                место == null
                        ? "и попроще нет (" + почемуНет(проще) + ")"
                        : "беру попроще, на сыпучем или под листвой: " + место.method_23854());
        return место;
    }

    /** Считает по частям, откуда Боря дойдёт назад пешком; false — пока не досчитано. */
    private boolean назадСчитан(final BoryaEntity who, final class_3218 мир,
                                  final Shaft.Trek п) {
        // A set finished for the same trek is reused on every later call without recomputing it.
        if (назадПоход == п.начат && назадГотов) return true;
        HomeMemory.Home дом = who.дом().дом();
        class_2338 я = who.method_24515();
        int cx = дом != null ? (int) Math.floor(дом.x()) : я.method_10263();
        int cz = дом != null ? (int) Math.floor(дом.z()) : я.method_10260();
        // Eight cells wider than the entry search (96 or 24), so paths that bend just outside the
        // ring still count.
        int размах = (дом != null ? 96 : 24) + 8;
        double рост = who.method_17682();

        // Seeds a new search from the bot's own cell, plus standable dry loaded cells within 3.5
        // blocks of the home centre, three layers around its низ.
        if (назадПоход != п.начат || назадОчередь == null) {
            назадПоход = п.начат;
            назадГотов = false;
            назадТиков = 0;
            назад = new HashSet<>();
            назадОчередь = new ArrayDeque<>();
            if (Terrain.standable(мир, я, рост) && назад.add(я.method_10063()))
                назадОчередь.add(я);
            // Клетки у самого дома тоже считаются началом пути.
            for (int dx = -4; дом != null && dx <= 4; dx++)
                for (int dz = -4; dz <= 4; dz++)
                    for (int dy = -1; dy <= 1; dy++) {
                        class_2338 к = class_2338.method_49637(дом.x() + dx, дом.низ() + dy,
                                дом.z() + dz);
                        // Keeps only a rough disc: corner cells of the 9×9 square whose centres
                        // lie beyond 3.5 blocks are skipped.
                        if (Math.hypot(к.method_10263() + 0.5 - дом.x(),
                                к.method_10260() + 0.5 - дом.z()) > 3.5) continue;
                        if (мир.method_22340(к) && !Terrain.wet(мир, к)
                                && Terrain.standable(мир, к, рост)
                                && назад.add(к.method_10063())) назадОчередь.add(к);
                    }
        }

        ArrayDeque<class_2338> очередь = назадОчередь;
        Set<Long> были = назад;
        int взято = 0;
        назадТиков++;
        // At most 500 cells are expanded per call, and the search stops at 40000 known cells, so
        // one tick stays bounded.
        while (!очередь.isEmpty() && были.size() < 40000 && взято++ < 500) {
            class_2338 сюда = очередь.poll();
            // Each horizontal neighbour is tried level, one down, or up to three up.
            for (class_2350 сторона : class_2350.class_2353.field_11062)
                for (int dy : НАЗАД_ШАГИ) {
                    class_2338 оттуда = сюда.method_10093(сторона).method_10086(dy);
                    if (Math.abs(оттуда.method_10263() - cx) > размах
                            || Math.abs(оттуда.method_10260() - cz) > размах) continue;
                    if (были.contains(оттуда.method_10063())) continue;
                    if (!мир.method_22340(оттуда) || Terrain.wet(мир, оттуда)) continue;
                    if (!Terrain.standable(мир, оттуда, рост)) continue;
                    // Над клеткой, откуда шагает, должно быть пусто на высоту подъёма.
                    boolean пусто = true;
                    // Head room is checked above the cell being left: for dy 3 it checks offsets 2
                    // to 4, for dy 1 only offset 2, and for 0 or -1 nothing.
                    for (int y = 2; y <= dy + 1 && пусто; y++) {
                        class_2338 над = сюда.method_10086(y);
                        пусто = мир.method_8320(над).method_26220(мир, над).method_1110();
                    }
                    if (!пусто) continue;
                    были.add(оттуда.method_10063());
                    очередь.add(оттуда);
                }
        }
        // Returns false while the frontier is non-empty and under the cap; when the cap is hit,
        // the set counts as done even though it is partial.
        if (!очередь.isEmpty() && были.size() < 40000) return false;
        McFriend.LOGGER.info("Боря: своя шахта — откуда дойду назад пешком: "
                        + "клеток {}{}, сосчитано за {} тиков",
                были.size(), очередь.isEmpty() ? "" : " (больше не считаю)",
                назадТиков);
        назадГотов = true;
        назадОчередь = null;
        return true;
    }

    /**
     * Vertical offsets tried per step, in this order.
     */
    private static final int[] НАЗАД_ШАГИ = {0, -1, 1, 2, 3};

    private class_2338 кСтупени;
    private boolean кСтупениВход;

    private class_2338 жарДля;
    private boolean жарТам;


    /**
     * Builds the log summary of non-zero rejection counts, labelled from НЕ_ВХОД; if all are zero,
     * the ring held no cells at all.
     */
    private static String почемуНет(final int[] счёт) {
        StringBuilder с = new StringBuilder();
        for (int i = 1; i < счёт.length; i++)
            if (счёт[i] > 0) с.append(с.length() == 0 ? "" : ", ")
                    .append(НЕ_ВХОД[i]).append(' ').append(счёт[i]);
        return с.length() == 0 ? "клеток в кольце нет" : "клеток: " + с;
    }


    /**
     * Walks every second column in a square of ±96 around home, or ±24 around the bot, and keeps
     * the candidate nearest the bot; ties go to the first one found.
     */
    private class_2338 найтиМесто(final BoryaEntity who, final class_3218 мир,
                                  final boolean строго, final int[] счёт, final Set<Long> назад) {
        HomeMemory.Home дом = who.дом().дом();
        class_2338 я = who.method_24515();
        int cx = дом != null ? (int) Math.floor(дом.x()) : я.method_10263();
        int cz = дом != null ? (int) Math.floor(дом.z()) : я.method_10260();
        int размах = дом != null ? 96 : 24;
        class_2338 лучшее = null;
        double лучше = Double.MAX_VALUE;
        class_2338.class_2339 p = new class_2338.class_2339();
        for (int dx = -размах; dx <= размах; dx += 2)
            for (int dz = -размах; dz <= размах; dz += 2) {
                int x = cx + dx, z = cz + dz;
                p.method_10103(x, я.method_10264(), z);
                if (дом != null) {
                    // Кольцо от 36 до 64 блоков от края дома.
                    double край = BlockStock.отКраяДома(дом, x + 0.5, z + 0.5);
                    if (край < 36 || край > 64) continue;
                } else {
                    // Without a home the ring is 6 to 24 blocks from the bot, measured in column
                    // offsets.
                    double даль = Math.hypot(dx, dz);
                    if (даль < 6 || даль > 24) continue;
                }
                // Tally slot 9: the column at the bot's height fails this world check.
                if (!мир.method_8477(p)) {
                    счёт[9]++;
                    continue;
                }
                // The candidate is the surface cell taken from a world heightmap, not the bot's
                // own height.
                int y = мир.method_8624(class_2902.class_2903.field_13203, x, z);
                p.method_10103(x, y, z);
                double даль = p.method_10262(я);
                // Runs before the costlier checks, so a farther column is rejected without testing
                // it.
                if (даль >= лучше) continue;
                if (плохиеМеста.contains(p.method_10063())) {
                    счёт[7]++;
                    continue;
                }
                // Tally slot 8: within 12 blocks, horizontally, of a spot the bot failed to reach.
                boolean тотЖеБерег = false;
                for (class_2338 н : неДойти)
                    if (Math.hypot(н.method_10263() - x, н.method_10260() - z) < 12) {
                        тотЖеБерег = true;
                        break;
                    }
                if (тотЖеБерег) {
                    счёт[8]++;
                    continue;
                }
                int почему = вход(мир, who, p, строго);
                if (почему != 0) {
                    счёт[почему]++;
                    continue;
                }
                // A null set disables this test; otherwise the cell must be in the walk-back set,
                // which is tally slot 10.
                if (назад != null && !назад.contains(p.method_10063())) {
                    // Оттуда пешком назад не дойти.
                    счёт[10]++;
                    continue;
                }
                лучшее = p.method_10062();
                лучше = даль;
            }
        return лучшее;
    }

    /** 0 — годится, иначе код отказа. */
    private static int вход(final class_3218 мир, final BoryaEntity who,
                                  final class_2338 ноги, final boolean строго) {
        // Returns 0 when the cell fits. Otherwise it returns the first failure: 1 for unsuitable
        // ground, 2 for a falling-type block in strict mode, 3 for a failed world check in strict
        // mode, 4 if not standable, 5 for placed blocks within 3, and 6 for any fluid in the box 4
        // blocks wide, 3 below and 1 above.
        class_2338 пол = ноги.method_10074();
        class_2680 земля = мир.method_8320(пол);
        boolean природное = Terrain.natural(земля)
                || земля.method_26164(class_3481.field_36265)
                || земля.method_27852(class_2246.field_9979)
                || земля.method_27852(class_2246.field_10344);
        if (!природное || !земля.method_26206(мир, пол, class_2350.field_11036)
                || земля.method_26164(class_3481.field_15503)) return 1;
        if (строго && земля.method_26204() instanceof class_2346) return 2;
        if (строго && !мир.method_8311(ноги)) return 3;
        if (!Terrain.standable(мир, ноги, who.method_17682())) return 4;
        if (Placed.of(мир).естьРядом(ноги, 3)) return 5;
        // Рядом не должно быть жидкости.
        for (class_2338 к : class_2338.method_10097(ноги.method_10069(-4, -3, -4),
                ноги.method_10069(4, 1, 4)))
            if (!мир.method_8316(к).method_15769()) return 6;
        return 0;
    }

    /**
     * Order matters: mining first, then a running detour, then floor work, then recovery when off
     * the stairs, then the stair walk, digging, and going home.
     */
    private void вниз(final BoryaEntity who, final class_3218 мир,
                         final Shaft ш, final Shaft.Trek п) {
        if (!ш.есть()) { п.шаг = Shaft.Goal.МЕСТО; return; }

        if (добывать(who, мир, ш, п)) { поЛестнице = false; return; }

        if (вылазка != null) { поЛестнице = false; вылазка(who, мир, ш, п); return; }

        int я = ш.гдеЯ(who);
        // A saved floor wins; otherwise a floor lookup runs only when the bot is off the stairs.
        int этаж = наЭтаже >= 0 ? наЭтаже : (я < 0 ? ш.этажГде(who) : -1);
        if (этаж >= 0 && этаж(who, мир, ш, п, этаж, я)) { поЛестнице = false; return; }
        // Off the stairs and with no floor to work: it records a slip, and it goes home only if
        // кЛестнице returns true.
        if (я < 0) {
            сорвался(who);
            if (кЛестнице(who, мир, ш)) домой(who, мир, ш, п,
                    "до шахты не дойти");
            return;
        }
        выбираюсь = false;
        кСтупени = null;

        // Looks for a cave opening only once per stair index, so standing on one step does not
        // repeat the scan.
        if (я != осмотрелНа) {
            осмотрелНа = я;
            if (вПещеру(who, мир, ш, п)) return;
        }

        class_2338 ступень = ш.ступени().get(я);
        int пояс = Shaft.пояс(ступень.method_10264());
        п.перенестиВниз(пояс);
        // The bottom stair counts as the end when it is at or below y -58, or when the stairs are
        // blocked.
        boolean конец = я == ш.ступени().size() - 1
                && (ступень.method_10264() <= -58 || упёрлась);
        if (п.надо(пояс)
                && (Shaft.высотаЭтажа(пояс, ступень.method_10264()) || конец)) {
            Shaft.Floor э = ш.этаж(пояс);
            // An unstarted floor begins at its belt's ЭТАЖИ height, or at the end. A started one
            // moves to this stair only if it has no next target and lies beyond the old platform:
            // higher for belt 2, lower for the others.
            boolean новый = !э.начат()
                    ? (ступень.method_10264() == Shaft.ЭТАЖИ[пояс] || конец)
                    : (!э.площадка().equals(ступень) && э.следующий() == null
                    && (пояс == 2 ? ступень.method_10264() > э.площадка().method_10264()
                    : ступень.method_10264() < э.площадка().method_10264()));
            if (новый) {
                // The floor direction comes from the previous stair toward this one; on the first
                // stair, or when сторона is negative, it is 0.
                int вдоль = я > 0
                        ? Route.сторона(ш.ступени().get(я - 1), ступень)
                        : 0;
                ш.начатьЭтаж(пояс, ступень, Math.max(0, вдоль));
                этажПройден[пояс] = false;
                McFriend.LOGGER.info("Боря: своя шахта — начинаю этаж пояса {} "
                                + "на высоте {} от площадки {}",
                        пояс + 1, ступень.method_10264(), ступень.method_23854());
            }
            // Standing on the platform with work left means the bot stays on this floor; with
            // nothing left, the belt is marked done.
            if (э.начат() && э.площадка().equals(ступень) && !этажПройден[пояс]) {
                if (э.следующий() != null) { наЭтаже = пояс; пустых = 0; return; }
                этажПройден[пояс] = true;
            }
        }
        int низ = ш.ступени().size() - 1;
        if (я < низ) {
            // Reaching a deeper index clears the slip count.
            if (я > дошёлДо) { дошёлДо = я; срывов = 0; дело(who); }
            if (чинить(who, мир, ш, п, я, я + 1)) return;
            что = "спускается";
            поЛестнице = true;
            // Aims up to six stairs ahead but never past the last one, for example index 10 of 14
            // stairs targets index 13.
            идти(who, ш.ступени().get(Math.min(низ, я + 6)), срывов < 2);
            if (неДошёл >= 6 || срывов >= 6)
                домой(who, мир, ш, п, "лестницу завалило");
            return;
        }

        // Digs more stairs until the bottom is at or below -58 or the stairs are blocked.
        if (ш.низ().method_10264() > -58 && !упёрлась) {
            копатьСтупень(who, мир, ш, п);
            return;
        }

        // Вниз больше некуда: если нижний этаж не кончен, подняться к нему на ступень выше.
        int последний = Shaft.пояс(ш.низ().method_10264());
        Shaft.Floor нижний = ш.этаж(последний);
        if (п.надо(последний) && нижний.начат() && нижний.следующий() == null) {
            // Looks for a stair exactly 5 above the unfinished bottom floor's platform, and only
            // while that height is in the same belt and within 20 of the bottom.
            int выше = нижний.площадка().method_10264() + 5;
            int к = -1;
            for (int i = ш.ступени().size() - 1;
                 i >= 0 && Shaft.пояс(выше) == последний
                 && выше <= ш.низ().method_10264() + 20; i--)
                if (ш.ступени().get(i).method_10264() == выше) { к = i; break; }
            if (к >= 0) {
                что = "поднимается на этаж выше";
                идти(who, ш.ступени().get(к), true);
                return;
            }
        }

        // It reaches this point only when no stairs remain to walk or dig and no floor is pending.
        домой(who, мир, ш, п, упёрлась ? "лестница упёрлась" : "дно");
    }

 /** Заглядывает в пещеру, если с этого места виден проход туда, где Боря ещё не был. */
 private boolean вПещеру(final BoryaEntity who, final class_3218 мир,
                           final Shaft ш, final Shaft.Trek п) {
     // Starts a detour only when a new unseen direction is found; it returns false for everything
     // else, so вниз carries on.
     class_2338 я = who.method_24515();
     // It skips the cell it already looked from, belts not needed, cells that are not shaft
     // places, and cells that are not underground.
     if (я.equals(окноСмотрел) || !п.надо(Shaft.пояс(я.method_10264()))
             || !ш.место(я) || !Where.подЗемлёй(мир, я)) {
         return false;
     }
     if (!БЕЗ_МНОГО_ЗЛЫХ && ShaftEvasion.многоЗлых(who, мир) != null) return false;
     // It records the cell before the search, so a failed look is not repeated from the same spot.
     окноСмотрел = я.method_10062();
     class_2338 куда = CaveRoute.дальше(мир, who, ш, я, дошёл, true);
     if (куда == null) return false;
     // The detour starts here with the found point as its first waypoint; the reset counters keep
     // an earlier walk from counting against it.
     вылазка = new CaveRoute(я, who.field_6012);
     вылазка.путь.add(куда);
     неДошёл = 0;
     осмотрелТут = null;
     McFriend.LOGGER.info("Боря: своя шахта — из {} виден проход в пещеру, "
                     + "где я не был: загляну (первая точка {})",
             я.method_23854(), куда.method_23854());
     return true;
 }

}
