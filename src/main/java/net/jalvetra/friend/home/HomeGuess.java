/*
 * Scores player-built structures near a point as possible homes and turns the result into a
 * probability and a stage. оценить collects the cells that Placed reports near the centre and
 * grows them to whole structures. Zones.зоны splits them into convex zones, and признаки scans
 * each zone twice. The first pass reads the blocks inside for clue bits and material counts. The
 * second floods the standing space from the zone floor to measure enclosure, roof, floor area and
 * whether a walkable exit exists. вероятность combines everything with fixed weights through a
 * logistic function. места reuses the same flood to list standable positions. All block reads go
 * through блок, which never loads a chunk.
 */
package net.jalvetra.friend.home;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.jalvetra.friend.move.Terrain;
import net.minecraft.class_1263;
import net.minecraft.class_1530;
import net.minecraft.class_2190;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2363;
import net.minecraft.class_238;
import net.minecraft.class_2389;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3708;
import net.minecraft.class_8923;

/**
 * Угадывание дома: по зонам из {@link Zones#зоны} собирает признаки и сводит их в вероятность
 * по фиксированным весам (логистическая функция).
 */
public final class HomeGuess {

    /** Свободный член суммы весов. */
    public static final double ОСНОВА = -2.74;
    /** Запас, на который оценка должна перейти порог ступени, чтобы ступень сменилась. */
    public static final double ЗАПАС = 0.05;

    /**
     * Used as the minimum count both for standable enclosed cells (КОРОБКА) and for roofed ones
     * (КРЫША).
     */
    private static final int НУЖНО_КЛЕТОК = 2;   // сколько клеток нужно для коробки и крыши
    private static final int ТЕСНО_ДО = 3;       // площадь, до которой включительно тесно
    private static final int ОКРЕСТ = 5;          // насколько далеко от зоны ещё ходим и смотрим
    private static final int ВЫХОД_ЗА = 3;        // на сколько блоков от зоны считается, что вышли наружу
    private static final int ПОТОЛОК = 3;         // сколько блоков вверх ищем свод
    /** Вес доли природных блоков вокруг. */
    public static final double ПРИРОДНЫЕ = -0.33;
    /** Вес обжитости. */
    public static final double ОБЖИТО_ВЕС = 1.2;
    /** Время (в секундах) присутствия, за которое обжитость растёт в e раз ближе к единице. */
    public static final double ОБЖИТО_ЗА = 1200.0;
    /**
     * Passed unchanged to Presence.сколько together with the zone and the game time.
     */
    private static final int ОБЖИТО_ЗАПАС = 2;
    private static final int ДОРАСТИТЬ_ДО = 32768;   // предел клеток при дорастании отметок
    private static final int МЕСТ_ДО = 16384;        // предел осмотренных клеток при поиске мест
    private static final int ОБХОД_ДО = 4096;        // предел шагов при поиске выхода
    private static final int ПРЫЖОК = 3;             // на сколько блоков можно спрыгнуть

    /**
     * All members are static, so the class is never instantiated.
     */
    private HomeGuess() {
    }

    /** Насколько похоже на дом — шкала по вероятности. */
    public enum HomeStage {
        /**
         * Thresholds must stay in ascending order of declaration, because both ступень methods
         * walk the constants by ordinal.
         */
        ПОСТРОЙКА("просто постройка", 0.0),
        ВРЕМЯНКА("времянка", 0.2),
        ПОЧТИ_ДОМ("почти дом", 0.5),
        ДОМ("дом", 0.8);

        public final String слово;
        /** с какой вероятности эта ступень наступает. */
        public final double от;

        HomeStage(String слово, double от) {
            this.слово = слово;
            this.от = от;
        }
    }

    /** Высшая ступень, порог которой достигнут. */
    public static HomeStage ступень(double p) {
        // Keeps the last stage whose threshold p reaches. Example: p = 0.65 passes 0.0, 0.2 and
        // 0.5 but not 0.8, giving ПОЧТИ_ДОМ. A negative p stays at ПОСТРОЙКА, and so does NaN,
        // because every comparison with it is false.
        var итог = HomeStage.ПОСТРОЙКА;
        for (var с : HomeStage.values()) {
            if (p >= с.от) итог = с;
        }
        return итог;
    }

    /**
     * То же, но с памятью о прошлой ступени: сменить её можно, только перейдя порог на {@link #ЗАПАС},
     * чтобы ступень не прыгала, когда оценка у границы.
     */
    public static HomeStage ступень(double p, HomeStage было) {
        // Without a previous stage there is nothing to hold, so the plain threshold lookup is
        // used.
        if (было == null) return ступень(p);
        var все = HomeStage.values();
        // Rises while p clears the next threshold by ЗАПАС, then falls while p is ЗАПАС below the
        // current one; several stages can be crossed in one call. Example: было = ПОЧТИ_ДОМ. p =
        // 0.82 stays, since rising needs 0.85. p = 0.47 stays, since falling needs < 0.45. p =
        // 0.44 drops to ВРЕМЯНКА and stops there, because 0.44 is not below 0.15.
        int i = было.ordinal();
        while (i + 1 < все.length && p >= все[i + 1].от + ЗАПАС) i++;
        while (i > 0 && p < все[i].от - ЗАПАС) i--;
        return все[i];
    }

    /** Признаки дома, каждый со своим весом. */
    public enum HomeClue {
        /**
         * СТЕНЫ has weight 0 and признаки always sets it, so it never moves the sum and only shows
         * up in the word list.
         */
        СТЕНЫ("стены", 0.0),
        КОРОБКА("коробка", 0.69),
        КРЫША("крыша", 0.62),
        ДВЕРЬ("дверь", 0.45),
        ОКНА("окна", 0.52),
        КРОВАТЬ("кровать", 1.0),
        СУНДУКИ("сундуки", 0.79),
        ВЕЩИ("вещи в сундуках", 0.06),
        ВЕРСТАК("верстак", 0.515),
        ПЕЧЬ("печь", 0.515),
        СВЕТ("свет", 0.26),
        ДЕКОР("декор", 0.72),
        ТЕСНО("тесно", -0.31),
        ЗАМУРОВАНО("замуровано", -0.83),
        НОЧУЕТ("ночует тут", 1.5);

        public final String слово;
        public final double вес;

        HomeClue(String слово, double вес) {
            this.слово = слово;
            this.вес = вес;
        }

        /**
         * Bit values follow declaration order, so inserting or reordering constants changes every
         * mask. The 15 constants fit easily in an int.
         */
        public int бит() {
            return 1 << ordinal();
        }
    }

    /** Из чего построено. */
    public enum HomeMaterial {
        /**
         * Each weight is multiplied by that material's share, which is between 0 and 1. The shares
         * sum to 1 whenever any material was counted.
         */
        ПОДРУЧНОЕ("подручное", -0.74),
        КАМЕНЬ("камень", -0.08),
        ДЕРЕВО("дерево", 0.0),
        ОБРАБОТАННОЕ("обработанное", 0.53);

        public final String слово;
        /** Вес за всю долю такого материала. */
        public final double вес;

        HomeMaterial(String слово, double вес) {
            this.слово = слово;
            this.вес = вес;
        }
    }

    /** Признаки одной зоны: битовая маска улик, доли материалов и числовые признаки. */
    public record HomeFeatures(int улики, float[] доли, int площадь,
                               float природные, float обжито, float чужие) {

        /**
         * True when the clue's bit is set in the mask.
         */
        public boolean есть(HomeClue у) {
            return (улики & у.бит()) != 0;
        }

        public float доля(HomeMaterial м) {
            // The array is indexed by ordinal, so it must hold one entry per HomeMaterial.
            return доли[м.ordinal()];
        }
    }

    /**
     * One scored zone. ступень and дом recompute the stage from the stored probability each time,
     * with no hysteresis, so дом is true only at 0.8 or above.
     */
    public record HomeEstimate(Zones.Zone зона,
                               HomeFeatures признаки, double вероятность) {

        public int улики() {
            return признаки.улики();
        }

        public HomeStage ступень() {
            return HomeGuess.ступень(вероятность);
        }

        public boolean дом() {
            return ступень() == HomeStage.ДОМ;
        }

        public boolean есть(HomeClue у) {
            return признаки.есть(у);
        }

        public String словами() {
            return HomeGuess.словами(улики());
        }

        public String материалом() {
            return HomeGuess.материалом(признаки.доли());
        }
    }

    /** Перечень улик словами через запятую. */
    public static String словами(int улики) {
        // Names come out in declaration order, not weight order; a mask of 0 gives an empty
        // string.
        var s = new StringBuilder();
        for (var у : HomeClue.values()) {
            if ((улики & у.бит()) != 0) s.append(s.isEmpty() ? "" : ", ").append(у.слово);
        }
        return s.toString();
    }

    /** Материалы по убыванию доли, только доли от 5%. */
    public static String материалом(float[] доли) {
        // Sorted by share, largest first. ArrayList.sort is stable, so equal shares keep
        // declaration order.
        var порядок = new ArrayList<HomeMaterial>(List.of(HomeMaterial.values()));
        порядок.sort(Comparator.comparingDouble((HomeMaterial м) -> доли[м.ordinal()]).reversed());
        var s = new StringBuilder();
        for (var м : порядок) {
            // Example: shares {0.02, 0.5, 0.48, 0} give "камень 50%, дерево 48%"; подручное is
            // dropped for being under 5%. %.0f rounds the percentage.
            if (доли[м.ordinal()] < 0.05f) continue;
            s.append(s.isEmpty() ? "" : ", ").append(String.format(
                    Locale.ROOT, "%s %.0f%%", м.слово, доли[м.ordinal()] * 100));
        }
        return s.toString();
    }

    /** Вероятность, что признаки — дом: взвешенная сумма через логистическую функцию. */
    public static double вероятность(HomeFeatures п) {
        // Example: КОРОБКА, КРЫША, КРОВАТЬ and СТЕНЫ, all wood, природные 0, обжито 0. The sum is
        // -2.74 + 0.69 + 0.62 + 1.0 = -0.43. That gives 1 / (1 + e^0.43) ≈ 0.394, which is stage
        // ВРЕМЯНКА.
        double сумма = ОСНОВА;
        for (var у : HomeClue.values()) {
            if (п.есть(у)) сумма += у.вес;
        }
        for (var м : HomeMaterial.values()) {
            сумма += м.вес * п.доля(м);
        }
        сумма += ПРИРОДНЫЕ * п.природные();
        сумма += ОБЖИТО_ВЕС * п.обжито();
        return 1 / (1 + Math.exp(-сумма));
    }

    /** Все зоны рядом, каждая с оценкой, по убыванию вероятности. */
    public static List<HomeEstimate> оценить(class_3218 level, class_2338 центр, int радиус) {
        return оценить(level, центр, радиус, null);
    }

    /** {@link #оценить} с учётом игрока: его точки возрождения и времени, проведённого в зоне. */
    public static List<HomeEstimate> оценить(class_3218 level, class_2338 центр, int радиус,
                                             class_3222 игрок) {
        // The grown cell set is built once and shared by every zone's scan. No zones gives an
        // empty list.
        var клетки = клетки(level, центр, радиус);
        var все = new ArrayList<HomeEstimate>();
        for (var зона : Zones.зоны(клетки)) {
            var п = признаки(level, зона, клетки, игрок);
            все.add(new HomeEstimate(зона, п, вероятность(п)));
        }
        // Highest probability first; both дом overloads rely on this order.
        все.sort(Comparator.comparingDouble(HomeEstimate::вероятность).reversed());
        return все;
    }

    /** Лучшая зона, если она тянет на ступень {@link HomeStage#ДОМ}, иначе {@code empty}. */
    public static Optional<HomeEstimate> дом(class_3218 level, class_2338 центр, int радиус) {
        return дом(level, центр, радиус, null);
    }

    /** {@link #дом} с учётом игрока — см. {@link #оценить(class_3218, class_2338, int, class_3222)}. */
    public static Optional<HomeEstimate> дом(class_3218 level, class_2338 центр, int радиус,
                                             class_3222 игрок) {
        var все = оценить(level, центр, радиус, игрок);
        // Only the best zone is checked, since the list is sorted.
        return все.isEmpty() || !все.get(0).дом() ? Optional.empty() : Optional.of(все.get(0));
    }

    /**
     * Отмеченные клетки в радиусе; от тех, что лежат на границе радиуса, дорастаем по соседним
     * отмеченным клеткам, чтобы не обрезать постройку.
     */
    private static LongOpenHashSet клетки(class_3218 level, class_2338 центр, int радиус) {
        // Seeds are cells lying exactly at радиус from the centre on some axis, since only they
        // can belong to a structure cut by the search box.
        var отметки = Placed.of(level);
        var клетки = new LongOpenHashSet(отметки.рядом(центр, радиус));
        var очередь = new LongArrayList();
        for (long к : клетки) {
            int dx = Math.abs(class_2338.method_10061(к) - центр.method_10263());
            int dy = Math.abs(class_2338.method_10071(к) - центр.method_10264());
            int dz = Math.abs(class_2338.method_10083(к) - центр.method_10260());
            if (dx == радиус || dy == радиус || dz == радиус) очередь.add(к);
        }
        var pos = new class_2338.class_2339();
        // Growth moves through all 26 neighbours. The size cap is checked once per popped cell, so
        // the set can exceed ДОРАСТИТЬ_ДО by up to 26.
        while (!очередь.isEmpty() && клетки.size() < ДОРАСТИТЬ_ДО) {
            // Popping from the end makes this a depth-first stack; the order does not change the
            // final set below the cap.
            long к = очередь.removeLong(очередь.size() - 1);
            int x = class_2338.method_10061(к), y = class_2338.method_10071(к), z = class_2338.method_10083(к);
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++) {
                        long с = class_2338.method_10064(x + dx, y + dy, z + dz);
                        if (!клетки.contains(с)
                                && отметки.есть(pos.method_10103(x + dx, y + dy, z + dz))) {
                            клетки.add(с);
                            очередь.add(с);
                        }
                    }
        }
        return клетки;
    }

    /** Все признаки зоны. */
    public static HomeFeatures признаки(class_3218 level, Zones.Zone зона, LongOpenHashSet клетки) {
        return признаки(level, зона, клетки, null);
    }

    /** {@link #признаки} с учётом игрока: ночует ли он в зоне и сколько в ней бывал. */
    public static HomeFeatures признаки(class_3218 level, Zones.Zone зона, LongOpenHashSet клетки,
                                        class_3222 игрок) {
        // Every zone starts with the СТЕНЫ bit.
        int улики = HomeClue.СТЕНЫ.бит();
        int[] материал = new int[HomeMaterial.values().length];
        // Integer bounding box of the polygon. x1 is the last block column starting before the max
        // edge. Example: x from 3.0 to 7.0 gives x0 = 3 and x1 = 6, which is columns 3 through 6.
        int x0 = (int) Math.floor(мин(зона.x())), x1 = (int) Math.ceil(макс(зона.x())) - 1;
        int z0 = (int) Math.floor(мин(зона.z())), z1 = (int) Math.ceil(макс(зона.z())) - 1;

        // улики и материалы по поставленным блокам внутри зоны
        var pos = new class_2338.class_2339();
        for (long к : клетки) {
            int x = class_2338.method_10061(к), y = class_2338.method_10071(к), z = class_2338.method_10083(к);
            // Only cells in [низ, верх) whose column centre lies inside the polygon count as
            // belonging to the zone.
            if (y < зона.низ() || y >= зона.верх() || !внутри(зона, x + 0.5, z + 0.5)) continue;
            class_2818 кусок = level.method_14178().method_21730(x >> 4, z >> 4);
            // Cells in unloaded chunks are skipped and contribute nothing.
            if (кусок == null) continue;
            pos.method_10103(x, y, z);
            class_2680 state = кусок.method_8320(pos);
            class_2248 блок = state.method_26204();
            // The else-if chain gives each block at most one clue, so order matters. A class_2363
            // block sets ПЕЧЬ before рабочий is tried, even though рабочий also accepts it. A
            // luminous block counts as СВЕТ before window or decor checks. Only blocks matching
            // none of these, and with a non-empty shape, count toward materials.
            if (блок instanceof class_2323) {
                улики |= HomeClue.ДВЕРЬ.бит();
            } else if (блок instanceof class_2244) {
                улики |= HomeClue.КРОВАТЬ.бит();
            } else if (блок instanceof class_2281 || блок instanceof class_3708) {
                улики |= HomeClue.СУНДУКИ.бит();
                // ВЕЩИ needs the block entity to be a class_1263 whose method_5442 is false, so it
                // is never set without СУНДУКИ.
                if (кусок.method_8321(pos) instanceof class_1263 ящик && !ящик.method_5442()) {
                    улики |= HomeClue.ВЕЩИ.бит();
                }
            } else if (печь(state)) {
                улики |= HomeClue.ПЕЧЬ.бит();
            } else if (рабочий(state)) {
                улики |= HomeClue.ВЕРСТАК.бит();
            } else if (state.method_26213() > 0) {
                улики |= HomeClue.СВЕТ.бит();
            } else if (блок instanceof class_8923 || блок instanceof class_2389) {
                улики |= HomeClue.ОКНА.бит();
            } else if (декор(state)) {
                улики |= HomeClue.ДЕКОР.бит();
            } else if (!state.method_26220(кусок, pos).method_1110()) {
                материал[материал(state).ordinal()]++;
            }
        }
        // декор может висеть и сущностью
        if ((улики & HomeClue.ДЕКОР.бит()) == 0 && !level.method_8390(class_1530.class,
                new class_238(x0, зона.низ(), z0, x1 + 1, зона.верх(), z1 + 1),
                вещь -> внутри(зона, вещь.method_23317(), вещь.method_23321())).isEmpty()) {
            // The class_1530 entity lookup runs only when no decor block was found. It searches
            // the zone's bounding box between низ and верх, then filters each entity by its own
            // x/z against the polygon.
            улики |= HomeClue.ДЕКОР.бит();
        }

        // коробка counts enclosed cells where one can stand or furniture sits; под counts those
        // with a roof. площадь counts distinct enclosed columns. природных and чужих sum the
        // decoded hit counts from окружена.
        int коробка = 0, под = 0, площадь = 0, природных = 0, чужих = 0;
        boolean выход = false;
        var обошли = new LongOpenHashSet();
        // The frame is widened by ОКРЕСТ because the flood may wander up to ОКРЕСТ past the
        // polygon. Each column maps to index (x - ex0) * ширина + (z - ez0).
        int ex0 = x0 - ОКРЕСТ, ex1 = x1 + ОКРЕСТ, ez0 = z0 - ОКРЕСТ, ez1 = z1 + ОКРЕСТ;
        int ширина = ez1 - ez0 + 1;
        // занятые колонки в расширенной на ОКРЕСТ рамке: площадь считаем по колонкам, а не по клеткам
        var колонки = new boolean[Math.max(0, (ex1 - ex0 + 1) * ширина)];
        var ноги = new class_2338.class_2339();
        var голова = new class_2338.class_2339();
        // Feet go no higher than верх - 2, so the head cell at y + 1 stays below верх. Zones less
        // than two blocks tall still get the single layer at низ.
        int верхНог = Math.max(зона.верх() - 2, зона.низ());
        var видели = new LongOpenHashSet();
        var очередь = new LongArrayFIFOQueue();
        // This is the plain mean of the vertices, not the area centroid; it only picks the point
        // passed to Structures.естьЧасть.
        double центрX = 0, центрZ = 0;
        for (int i = 0; i < зона.x().length; i++) {
            центрX += зона.x()[i] / зона.x().length;
            центрZ += зона.z()[i] / зона.z().length;
        }
        // When дырявая holds, a cell under a свод may have one ray miss in окружена and still
        // count as enclosed.
        boolean дырявая = Structures.естьЧасть(
                level, class_2338.method_49637(центрX, зона.низ(), центрZ));
        // Seeds are every feet cell over the polygon, on all layers from низ to верхНог, so the
        // flood starts everywhere at once.
        for (int y = зона.низ(); y <= верхНог; y++)
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++)
                    if (внутри(зона, x + 0.5, z + 0.5)) {
                        long к = class_2338.method_10064(x, y, z);
                        видели.add(к);
                        очередь.enqueue(к);
                    }
        while (!очередь.isEmpty()) {
            long к = очередь.dequeueLong();
            int x = class_2338.method_10061(к), y = class_2338.method_10071(к), z = class_2338.method_10083(к);
            голова.method_10103(x, y + 1, z);
            // A blocked head cell means no room for a body: the cell is neither counted nor
            // expanded.
            if (!форма(level, голова).method_1110()) continue;
            boolean подСводом = свод(level, голова);
            int удары = окружена(level, зона, голова, клетки, дырявая && подСводом ? 1 : 0);
            if (удары < 0 && !подСводом) continue;            // открыто наружу и без свода

            // Spreads to the four horizontal neighbours, at most ОКРЕСТ from the polygon, one
            // layer up or down, clipped to [низ, верхНог]. видели keeps each cell queued once.
            for (class_2350 вбок : class_2350.class_2353.field_11062) {
                int nx = x + вбок.method_10148(), nz = z + вбок.method_10165();
                if (!рядом(зона, nx + 0.5, nz + 0.5, ОКРЕСТ)) continue;
                for (int ny = Math.max(зона.низ(), y - 1); ny <= Math.min(верхНог, y + 1); ny++) {
                    long сосед = class_2338.method_10064(nx, ny, nz);
                    if (видели.add(сосед)) {
                        очередь.enqueue(сосед);
                    }
                }
            }

            if (удары < 0) continue;
            // The flood stays within ОКРЕСТ of the polygon, so it should land inside the frame;
            // the range check still guards the array.
            int колонка = (x - ex0) * ширина + (z - ez0);
            if (колонка >= 0 && колонка < колонки.length && !колонки[колонка]) {
                колонки[колонка] = true;
                // площадь grows before the standing test, so enclosed columns count toward floor
                // area even where one cannot stand.
                площадь++;
            }
            ноги.method_10103(x, y, z);
            boolean стоять = встать(level, ноги);
            // A cell qualifies when one can stand in it by встать or when it holds мебель.
            if (!стоять && !мебель(level.method_8320(ноги))) continue;
            коробка++;
            // Low three bits hold the unmarked hits (0–4); the rest holds the non-natural ones.
            // Example: 3 unmarked hits with 1 non-natural give 3 + 8 = 11; 11 & 7 = 3 and 11 >> 3
            // = 1.
            природных += удары & 7;
            чужих += удары >> 3;
            if (крыша(level, зона, голова, клетки)) под++;
            // Exit search runs until one is found. обошли is shared between calls, so cells a
            // failed search already covered are never used as a new start.
            if (!выход && стоять && !обошли.contains(ноги.method_10063())
                    && пройти(level, ноги, голова)) {
                выход = выйти(level, зона, ноги, обошли);
            }
            // ранний выход: всего хватает
            if (коробка >= НУЖНО_КЛЕТОК && под >= НУЖНО_КЛЕТОК
                    && площадь > ТЕСНО_ДО && выход) break;
        }

        // ТЕСНО and ЗАМУРОВАНО are judged only once a box exists; without one, area and exit say
        // nothing.
        if (коробка >= НУЖНО_КЛЕТОК) {
            улики |= HomeClue.КОРОБКА.бит();
            if (площадь <= ТЕСНО_ДО) улики |= HomeClue.ТЕСНО.бит();
            if (!выход) улики |= HomeClue.ЗАМУРОВАНО.бит();
        }
        if (под >= НУЖНО_КЛЕТОК) улики |= HomeClue.КРЫША.бит();

        {
            // With no material counted, every share stays 0 and materials add nothing to the sum.
            int всего = 0;
            for (int n : материал) всего += n;
            float[] доли = new float[материал.length];
            for (int i = 0; i < материал.length && всего > 0; i++) {
                доли[i] = (float) материал[i] / всего;
            }
            // среднее на клетку коробки по четырём сторонам
            float природные = коробка >= 2 ? природных / (4f * коробка) : 0;
            float чужие = коробка >= 2 ? чужих / (4f * коробка) : 0;
            float обжито = 0;
            if (игрок != null) {
                class_2338 кровать = игрок.method_26280();
                // НОЧУЕТ needs the spawn point in this level's dimension, its y within [низ - 1,
                // верх], and its column centre within 1 block of the polygon.
                if (кровать != null && игрок.method_26281() == level.method_27983()
                        && кровать.method_10264() >= зона.низ() - 1 && кровать.method_10264() <= зона.верх()
                        && рядом(зона, кровать.method_10263() + 0.5, кровать.method_10260() + 0.5, 1))
                    улики |= HomeClue.НОЧУЕТ.бит();
                double секунд = Presence.of(level).сколько(игрок.method_5667(), зона,
                        ОБЖИТО_ЗАПАС, level.method_8510());
                // Approaches 1 but never reaches it. Example: 0 s gives 0; 1200 s gives 1 - e^-1 ≈
                // 0.632; 2400 s gives about 0.865.
                обжито = (float) (1 - Math.exp(-секунд / ОБЖИТО_ЗА));
            }
            return new HomeFeatures(улики, доли, площадь, природные, обжито, чужие);
        }
    }

    /** Из чего блок. */
    public static HomeMaterial материал(class_2680 state) {
        // The first matching group wins, so a block in both the first and a later group is
        // ПОДРУЧНОЕ. Anything matching no group is ОБРАБОТАННОЕ.
        if (state.method_26164(class_3481.field_33716)
                || state.method_27852(class_2246.field_10515)) return HomeMaterial.ПОДРУЧНОЕ;
        if (state.method_26164(class_3481.field_25806)
                || state.method_26164(class_3481.field_25807)
                || state.method_27852(class_2246.field_10445)
                || state.method_27852(class_2246.field_9989)
                || state.method_27852(class_2246.field_29031)) return HomeMaterial.КАМЕНЬ;
        if (state.method_26164(class_3481.field_15475)
                || state.method_26164(class_3481.field_15471)
                || state.method_26164(class_3481.field_15468)
                || state.method_26164(class_3481.field_15502)
                || state.method_26164(class_3481.field_17619)) return HomeMaterial.ДЕРЕВО;
        return HomeMaterial.ОБРАБОТАННОЕ;
    }

    /** Блок — мебель: кровать, сундук, бочка, рабочий блок или декор. */
    public static boolean мебель(class_2680 state) {
        // Used for feet cells in признаки, so a cell holding furniture counts toward the box even
        // when встать fails. class_2363 blocks qualify through рабочий.
        class_2248 блок = state.method_26204();
        return блок instanceof class_2244 || блок instanceof class_2281
                || блок instanceof class_3708
                || рабочий(state) || декор(state);
    }

    /**
     * True for any of the listed tags or blocks, or for any class_2190 instance.
     */
    private static boolean декор(class_2680 state) {
        return state.method_26164(class_3481.field_15479) || state.method_26164(class_3481.field_15470)
                || state.method_26164(class_3481.field_15501)
                || state.method_26164(class_3481.field_26983)
                || state.method_26164(class_3481.field_41282)
                || state.method_27852(class_2246.field_10504)
                || state.method_27852(class_2246.field_40276)
                || state.method_27852(class_2246.field_42752)
                || state.method_27852(class_2246.field_16330)
                || state.method_27852(class_2246.field_10223)
                || state.method_27852(class_2246.field_10183)
                || (state.method_26204() instanceof class_2190);
    }

    /**
     * Места в зоне, где можно встать. Клетки, открытые наружу, берутся, только если лежат в рамке
     * закрытых мест.
     */
    public static List<class_2338> места(class_3218 level, Zones.Zone зона, double рост) {
        // The same flood as in признаки, with three differences. The seen-cell count is capped at
        // МЕСТ_ДО, seeds included. Unloaded chunks are skipped. Feet are further checked with
        // Terrain for being dry and fitting рост.
        int x0 = (int) Math.floor(мин(зона.x()));
        int x1 = (int) Math.ceil(макс(зона.x())) - 1;
        int z0 = (int) Math.floor(мин(зона.z()));
        int z1 = (int) Math.ceil(макс(зона.z())) - 1;
        int верхНог = Math.max(зона.верх() - 2, зона.низ());
        double центрX = 0, центрZ = 0;
        for (int i = 0; i < зона.x().length; i++) {
            центрX += зона.x()[i] / зона.x().length;
            центрZ += зона.z()[i] / зона.z().length;
        }
        boolean дырявая = Structures.естьЧасть(level,
                class_2338.method_49637(центрX, зона.низ(), центрZ));
        // пустой набор: любое твёрдое считается не своим
        var ничьи = new LongOpenHashSet();
        var видели = new LongOpenHashSet();
        var очередь = new LongArrayFIFOQueue();
        var места = new ArrayList<class_2338>();
        var проходы = new ArrayList<class_2338>();
        var голова = new class_2338.class_2339();
        for (int y = зона.низ(); y <= верхНог; y++)
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++)
                    if (внутри(зона, x + 0.5, z + 0.5)) {
                        long к = class_2338.method_10064(x, y, z);
                        видели.add(к);
                        очередь.enqueue(к);
                    }
        while (!очередь.isEmpty() && видели.size() < МЕСТ_ДО) {
            long к = очередь.dequeueLong();
            int x = class_2338.method_10061(к), y = class_2338.method_10071(к), z = class_2338.method_10083(к);
            // A cell in an unloaded chunk is dropped and not expanded, so the flood cannot pass
            // through it.
            if (level.method_14178().method_21730(x >> 4, z >> 4) == null) continue;
            голова.method_10103(x, y + 1, z);
            if (!форма(level, голова).method_1110()) continue;
            boolean подСводом = свод(level, голова);
            int удары = окружена(level, зона, голова, ничьи, дырявая && подСводом ? 1 : 0);
            if (удары < 0 && !подСводом) continue;

            for (class_2350 вбок : class_2350.class_2353.field_11062) {
                int nx = x + вбок.method_10148(), nz = z + вбок.method_10165();
                if (!рядом(зона, nx + 0.5, nz + 0.5, ОКРЕСТ)) continue;
                for (int ny = Math.max(зона.низ(), y - 1); ny <= Math.min(верхНог, y + 1); ny++) {
                    long сосед = class_2338.method_10064(nx, ny, nz);
                    if (видели.add(сосед)) {
                        очередь.enqueue(сосед);
                    }
                }
            }

            // A fresh immutable position, since it is stored in a list.
            var ноги = new class_2338(x, y, z);
            class_2680 state = блок(level, ноги);
            if (встать(level, ноги) && !Terrain.wet(state)
                    && Terrain.standable(level, ноги, рост, state)) {
                (удары < 0 ? проходы : места).add(ноги);
            }
        }
        // If nothing closed was found, open cells are discarded too and the list may be empty;
        // with no open cells there is nothing to filter.
        if (места.isEmpty() || проходы.isEmpty()) return места;

        // Bounding box of the closed places. Only open cells inside it are kept, so doorways and
        // alcoves survive but outside ground does not.
        int мx0 = Integer.MAX_VALUE, мx1 = Integer.MIN_VALUE, мy0 = Integer.MAX_VALUE, мy1 = Integer.MIN_VALUE,
                мz0 = Integer.MAX_VALUE, мz1 = Integer.MIN_VALUE;
        for (var p : места) {
            мx0 = Math.min(мx0, p.method_10263());
            мx1 = Math.max(мx1, p.method_10263());
            мy0 = Math.min(мy0, p.method_10264());
            мy1 = Math.max(мy1, p.method_10264());
            мz0 = Math.min(мz0, p.method_10260());
            мz1 = Math.max(мz1, p.method_10260());
        }
        for (var p : проходы) {
            if (p.method_10263() >= мx0 && p.method_10263() <= мx1 && p.method_10264() >= мy0
                    && p.method_10264() <= мy1 && p.method_10260() >= мz0 && p.method_10260() <= мz1)
                места.add(p);
        }
        return места;
    }

    /**
     * Есть ли пеший путь от клетки за пределы зоны (дальше {@link #ВЫХОД_ЗА}). Шагаем вбок на
     * ±1 блок или спрыгиваем до {@link #ПРЫЖОК}; слишком долгий обход считается выходом.
     */
    private static boolean выйти(class_3218 level, Zones.Zone зона, class_2338 откуда,
                                 LongOpenHashSet обошли) {
        // Depth-first search from откуда. The caller's обошли marks every visited cell.
        var очередь = new LongArrayList();
        очередь.add(откуда.method_10063());
        обошли.add(откуда.method_10063());
        var ноги = new class_2338.class_2339();
        var голова = new class_2338.class_2339();
        int обойдено = 0;
        while (!очередь.isEmpty()) {
            // Counts popped cells; once past ОБХОД_ДО the search gives up and reports an exit,
            // treating a huge reachable area as the outside.
            if (++обойдено > ОБХОД_ДО) return true;
            long к = очередь.removeLong(очередь.size() - 1);
            int x = class_2338.method_10061(к), y = class_2338.method_10071(к), z = class_2338.method_10083(к);
            for (class_2350 сторона : class_2350.class_2353.field_11062) {
                int nx = x + сторона.method_10148(), nz = z + сторона.method_10165();
                // A neighbour more than ВЫХОД_ЗА from the polygon counts as outside; any passable
                // step into it ends the search.
                boolean снаружи = !рядом(зона, nx + 0.5, nz + 0.5, ВЫХОД_ЗА);
                for (int dy = -1; dy <= 1; dy++) {
                    int ny = y + dy;
                    ноги.method_10103(nx, ny, nz);
                    голова.method_10103(nx, ny + 1, nz);
                    if (снаружи) {
                        if (пройти(level, ноги, голова)) return true;
                    } else {
                        long с = ноги.method_10063();
                        // Inside cells are followed only within [низ - 1 - ПРЫЖОК, верх], which
                        // keeps the walk near the zone's height.
                        if (ny >= зона.низ() - 1 - ПРЫЖОК && ny <= зона.верх() && !обошли.contains(с)
                                && пройти(level, ноги, голова)) {
                            обошли.add(с);
                            очередь.add(с);
                        }
                    }
                }
                // спуск: вбок свободно на два блока — ищем, куда спрыгнуть
                ноги.method_10103(nx, y, nz);
                голова.method_10103(nx, y + 1, nz);
                // A drop needs the neighbour's cells at y and y + 1 to be open. It then tries
                // landings from y - 2 down to y - ПРЫЖОК; with ПРЫЖОК = 3 that is y - 2 and y - 3.
                if (форма(level, ноги).method_1110() && форма(level, голова).method_1110()) {
                    for (int k = 2; k <= ПРЫЖОК; k++) {
                        int ny = y - k;
                        ноги.method_10103(nx, ny, nz);
                        голова.method_10103(nx, ny + 1, nz);
                        // A blocked head cell on the way down ends the drop scan.
                        if (!форма(level, голова).method_1110()) break;
                        if (!пройти(level, ноги, голова)) continue;
                        if (снаружи) return true;
                        long с = ноги.method_10063();
                        // обошли.add returns false for a seen cell, so each landing is queued
                        // once.
                        if (ny >= зона.низ() - 1 - ПРЫЖОК && обошли.add(с)) {
                            очередь.add(с);
                        }
                        // Only the highest landing is used, even when it was already seen.
                        break;
                    }
                }
            }
        }
        return false;
    }

    /** Можно ли стоять в клетке ног с головой выше: двери и калитки проходимы. */
    private static boolean пройти(class_3218 level, class_2338 ноги, class_2338 голова) {
        // Feet in a class_2323 or class_2349 block are always passable if the head is. The head is
        // fine when it is a class_2323 block or has an empty shape.
        class_2248 н = блок(level, ноги).method_26204();
        class_2248 г = блок(level, голова).method_26204();
        boolean головаДа = г instanceof class_2323 || форма(level, голова).method_1110();
        if (н instanceof class_2323 || н instanceof class_2349) return головаДа;
        class_265 низ = форма(level, ноги);
        if (!низ.method_1110()) {
            // A non-empty feet shape is allowed only if its method_1105 value on field_11052 is at
            // most 0.5.
            return низ.method_1105(class_2350.class_2351.field_11052) <= 0.5 && головаДа;
        }
        // An empty feet cell needs a non-empty shape at ноги.method_10074().
        return !форма(level, ноги.method_10074()).method_1110() && головаДа;
    }

    /** В клетке ног пусто или низкий блок (не выше половины). */
    private static boolean встать(class_3218 level, class_2338 ноги) {
        // Unlike пройти, nothing beneath is checked, so open air counts as standable here.
        class_265 низ = форма(level, ноги);
        return низ.method_1110() || низ.method_1105(class_2350.class_2351.field_11052) <= 0.5;
    }

    /**
     * Лучи от клетки в четыре стороны до твёрдого блока в пределах {@link #ОКРЕСТ}. Если больше
     * {@code допуск} лучей ни во что не упёрлись — {@code -1}. Иначе число упоров в неотмеченные
     * блоки плюс восемь на каждый из них, что не природный.
     */
    private static int окружена(class_3218 level, Zones.Zone зона, class_2338 клетка,
                                LongOpenHashSet клетки, int допуск) {
        // Each ray stops at the first solid block or when it leaves the ОКРЕСТ band; 256 is only a
        // step cap. A hit on a marked cell ends the ray without being counted.
        int природных = 0, чужих = 0, мимо = 0;
        for (class_2350 сторона : class_2350.class_2353.field_11062) {
            class_2338.class_2339 луч = клетка.method_25503();
            boolean упёрся = false;
            for (int шаг = 0; шаг < 256; шаг++) {
                луч.method_10098(сторона);
                if (!рядом(зона, луч.method_10263() + 0.5, луч.method_10260() + 0.5, ОКРЕСТ)) break;
                if (!твёрдое(level, луч)) continue;
                упёрся = true;
                if (!клетки.contains(луч.method_10063())) {
                    природных++;
                    if (!природа(блок(level, луч))) чужих++;
                }
                break;
            }
            // Returns as soon as misses exceed допуск. With допуск 0 one open side gives -1; with
            // допуск 1 two are needed. The largest result is 4 + 8 × 4 = 36.
            if (!упёрся && ++мимо > допуск) return -1;
        }
        return природных + 8 * чужих;
    }

    /**
     * Used by окружена to split unmarked hits into natural ones and foreign (чужие) ones.
     */
    public static boolean природа(class_2680 state) {
        return state.method_26164(class_3481.field_25806)
                || state.method_26164(class_3481.field_25807)
                || state.method_26164(class_3481.field_33716)
                || state.method_26164(class_3481.field_29193)
                || state.method_26164(class_3481.field_28988)
                || state.method_26164(class_3481.field_29195)
                || state.method_26164(class_3481.field_23062)
                || state.method_26164(class_3481.field_28990)
                || state.method_26164(class_3481.field_28991)
                || state.method_26164(class_3481.field_28989)
                || state.method_26164(class_3481.field_29194)
                || state.method_27852(class_2246.field_9979)
                || state.method_27852(class_2246.field_10344)
                || state.method_27852(class_2246.field_10540)
                || state.method_27852(class_2246.field_9987)
                || state.method_27852(class_2246.field_27114)
                || state.method_27852(class_2246.field_28049)
                || state.method_27852(class_2246.field_27159)
                || state.method_27852(class_2246.field_28681)
                || state.method_27852(class_2246.field_10295)
                || state.method_27852(class_2246.field_10225)
                || state.method_27852(class_2246.field_10384);
    }

    /**
     * Над головой крыша: твёрдое до верха зоны, или выше — неотмеченное твёрдое не дальше
     * {@link #ПОТОЛОК} блоков.
     */
    private static boolean крыша(class_3218 level, Zones.Zone зона, class_2338 голова, LongOpenHashSet клетки) {
        // Scans from head + 1 up to the higher of верх and head + ПОТОЛОК. Up to верх any solid
        // block is a roof. Above верх only an unmarked solid within ПОТОЛОК counts. Example: верх
        // = 70, head y = 69 gives доСвода 72. At 70 any solid counts; at 71–72 only unmarked ones.
        class_2338.class_2339 луч = голова.method_25503();
        int доСвода = голова.method_10264() + ПОТОЛОК;
        for (int y = голова.method_10264() + 1; y <= Math.max(зона.верх(), доСвода); y++) {
            луч.method_33098(y);
            if (твёрдое(level, луч) && (y <= зона.верх()
                    || !клетки.contains(луч.method_10063()) && y <= доСвода)) {
                return true;
            }
        }
        return false;
    }

    /** Точка внутри зоны или не дальше радиуса от её границы. */
    static boolean рядом(Zones.Zone зона, double px, double pz, int радиус) {
        // Otherwise takes the squared distance to each edge, clamping the projection t to [0, 1].
        // A zero-length edge falls back to its start vertex. Example: square 0..4, point (6.5, 2),
        // радиус 3: nearest edge x = 4 is 2.5 away, and 6.25 ≤ 9 gives true.
        if (внутри(зона, px, pz)) return true;
        double[] x = зона.x();
        double[] z = зона.z();
        int n = x.length;
        double ближе = Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            double dx = x[j] - x[i];
            double dz = z[j] - z[i];
            double длина = dx * dx + dz * dz;
            double t = длина == 0.0 ? 0.0
                    : Math.max(0.0, Math.min(1.0, ((px - x[i]) * dx + (pz - z[i]) * dz) / длина));
            double qx = x[i] + t * dx - px;
            double qz = z[i] + t * dz - pz;
            ближе = Math.min(ближе, qx * qx + qz * qz);
        }
        return ближе <= радиус * радиус;
    }

    /** Блок без загрузки куска: в незагруженном куске — воздух. */
    private static class_2680 блок(class_3218 level, class_2338 pos) {
        // An unloaded chunk yields class_2246.field_10124's default state, so callers see an empty
        // shape and nothing solid there.
        class_2818 кусок = level.method_14178().method_21730(pos.method_10263() >> 4, pos.method_10260() >> 4);
        return кусок == null ? class_2246.field_10124.method_9564() : кусок.method_8320(pos);
    }

    private static class_265 форма(class_3218 level, class_2338 pos) {
        return блок(level, pos).method_26220(level, pos);
    }

    private static boolean твёрдое(class_3218 level, class_2338 pos) {
        return !форма(level, pos).method_1110();
    }

    /** Есть ли твёрдое в {@link #ПОТОЛОК} блоках над головой. */
    private static boolean свод(class_3218 level, class_2338 голова) {
        // Checks head + 1 through head + ПОТОЛОК. Unlike крыша, it ignores marking and the zone
        // top.
        class_2338.class_2339 луч = голова.method_25503();
        for (int i = 1; i <= ПОТОЛОК; i++) {
            луч.method_33098(голова.method_10264() + i);
            if (твёрдое(level, луч)) return true;
        }
        return false;
    }

    static boolean печь(class_2680 state) {
        return state.method_26204() instanceof class_2363;
    }

    /**
     * Also accepts class_2363, which overlaps печь; in признаки печь is tested first.
     */
    static boolean рабочий(class_2680 state) {
        return state.method_27852(class_2246.field_9980) || state.method_26204() instanceof class_2363
                || state.method_27852(class_2246.field_10535) || state.method_27852(class_2246.field_10105)
                || state.method_27852(class_2246.field_10414) || state.method_27852(class_2246.field_16329)
                || state.method_27852(class_2246.field_16335) || state.method_27852(class_2246.field_10083)
                || state.method_27852(class_2246.field_16336) || state.method_27852(class_2246.field_16331)
                || state.method_27852(class_2246.field_10333) || state.method_27852(class_2246.field_10485)
                || state.method_27852(class_2246.field_16337);
    }

    /** Точка внутри выпуклого многоугольника зоны (вершины против часовой). */
    public static boolean внутри(Zones.Zone зона, double px, double pz) {
        // A point is rejected when the cross product for some edge is negative. The 1e-09
        // tolerance lets points on an edge count as inside. Example: edge (0,0)→(4,0) gives 4 for
        // point (2,1), which is kept, and -4 for (2,-1), which is rejected. With no vertices every
        // point is inside.
        double[] x = зона.x();
        double[] z = зона.z();
        int n = x.length;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            if ((x[j] - x[i]) * (pz - z[i]) - (z[j] - z[i]) * (px - x[i]) < -1e-09) return false;
        }
        return true;
    }

    private static double мин(double[] a) {
        // An empty array gives Double.MAX_VALUE here and -Double.MAX_VALUE from макс.
        double m = Double.MAX_VALUE;
        for (double v : a) m = Math.min(m, v);
        return m;
    }

    private static double макс(double[] a) {
        double m = -Double.MAX_VALUE;
        for (double v : a) m = Math.max(m, v);
        return m;
    }
}
