/*
 * Runs a budgeted weighted A* search from a start cell to a surface exit that keeps distance from
 * the злые positions and the ходы paths, digging and placing floor where needed. The constructor
 * seeds the queue with the start, and шаг must then be called repeatedly, each call expanding up
 * to a budget of nodes, until it returns true. After that, путь, доЗемли and узлов hold the
 * result. All per-search state lives in this instance, so one object serves exactly one search.
 * Lookups for passability, floor and surface height are cached per cell for the life of the
 * search.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.move.Heat;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

/**
 * A* по клеткам, куда Боря может пройти, копая. Цена узла — сколько копать и
 * подкладывать до него, оценка — глубина клетки под поверхностью.
 * <p>
 * Ищет выход на землю подальше от злых и от их ходов. Если не нашёл, но поднялся
 * хотя бы на {@link #ХОТЬ_НА} блоков выше старта, отдаёт путь к самой высокой клетке.
 */
final class PathFinder {
    /** Насколько далеко от старта по X и Z можно уходить. */
    static final int КОРОБКА = 40;
    /** Предел раскрытых узлов. */
    static final int УЗЛОВ = 150_000;
    /** Вес оценки за каждый блок до поверхности. */
    static final int ВЕС = 110;
    /** Цена одного шага. */
    static final int ШАГ = 6;
    /** Цена, когда пол под ногами надо подложить. */
    static final int ПОДЛОЖИТЬ = 30;
    /** Надбавка за копание прямо под собой. */
    static final int ПОД_СЕБЯ = 20;
    /** Ближе этого к ходу выход на землю не годится. */
    static final double ОТ_ХОДА = 8;
    /** Ближе этого к злому выход на землю не годится. */
    static final double ОТ_ЗЛОГО = 12;
    /** Столько блоков выше старта хватит, если до земли не дошёл. */
    static final int ХОТЬ_НА = 6;

    /** Соседи по горизонтали. */
    private static final int[][] СТОРОНЫ = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
    /**
     * Cost sentinel that пустить and пол return for a cell that cannot be entered or stood on.
     * Every move checks each part against it before adding costs.
     */
    private static final int НЕЛЬЗЯ = -1;

    private final class_3218 мир;
    private final BoryaEntity who;
    private final ShaftLayout шахта;
    private final class_2338 старт;
    private final List<ReachablePath> ходы;
    private final List<class_243> злые;
    private final Heat жар;
    private final Placed твоё;

    /**
     * Queue entry in which оценка is cost plus heuristic. Ties go to the lower номер, so among
     * equal estimates the node queued first is expanded first, which keeps the search order
     * deterministic.
     */
    private record Node(int оценка, int цена, long ключ, int номер) implements Comparable<Node> {
        @Override public int compareTo(Node другой) {
            if (оценка != другой.оценка) return Integer.compare(оценка, другой.оценка);
            return Integer.compare(номер, другой.номер);
        }
    }

    private final PriorityQueue<Node> очередь = new PriorityQueue<>();
    /**
     * Cheapest known cost per packed cell key. Queue entries whose cost is worse than this are
     * stale and are skipped when polled.
     */
    private final Map<Long, Integer> лучшее = new HashMap<>();
    /**
     * Parent key for every cell reached by a move. The start never gets an entry, which is what
     * stops the walk in собрать.
     */
    private final Map<Long, Long> откуда = new HashMap<>();
    /**
     * Cached entry cost from считать, keyed by cell, so each block is inspected at most once per
     * search.
     */
    private final Map<Long, Integer> пустить = new HashMap<>();
    private final Map<Long, Integer> полы = new HashMap<>();
    /**
     * Surface height per column, keyed by absolute x and z rather than by the start-relative cell
     * key.
     */
    private final Map<Long, Integer> верхи = new HashMap<>();
    /**
     * One mutable position reused by считать, пол, сыпучее and жарко, so each value taken from it
     * must be used before the next lookup moves it.
     */
    private final class_2338.class_2339 клетка = new class_2338.class_2339();

    private int номер;
    private int узлов;
    private boolean готово;
    private List<class_2338> путь;
    private boolean доЗемли;
    /**
     * Key of the highest cell expanded so far. It stays -1 until some node rises above the start's
     * y, because высокийY begins at that y.
     */
    private long высокий = -1;
    private int высокийY;

    /**
     * The start gets cost 0 in лучшее but no parent, so a search that ends at the start yields an
     * empty path rather than null.
     */
    PathFinder(class_3218 мир, BoryaEntity who, ShaftLayout шахта, class_2338 старт,
               List<ReachablePath> ходы, List<class_243> злые) {
        this.мир = мир;
        this.who = who;
        this.шахта = шахта;
        this.старт = старт.method_10062();
        this.ходы = List.copyOf(ходы);
        this.злые = List.copyOf(злые);
        this.жар = Heat.of(мир);
        this.твоё = Placed.of(мир);
        this.высокийY = старт.method_10264();
        long k = ключ(старт.method_10263(), старт.method_10264(), старт.method_10260());
        лучшее.put(k, 0);
        очередь.add(new Node(оценка(старт.method_10263(), старт.method_10264(), старт.method_10260()),
                0, k, номер++));
    }

    boolean готово() {
        return готово;
    }

    /** Путь до земли или до самой высокой клетки, где был; null — если ни того, ни другого. */
    List<class_2338> путь() {
        return путь;
    }

    int узлов() {
        return узлов;
    }

    /** Путь ведёт до самой земли. */
    boolean доЗемли() {
        return доЗемли;
    }

    /**
     * Expands at most бюджет nodes and returns готово. When the queue runs dry or more than УЗЛОВ
     * nodes have been counted, it falls back to the highest cell. That fallback requires at least
     * ХОТЬ_НА blocks of climb, for example start y 20 and highest y 26. Otherwise путь is null.
     */
    boolean шаг(int бюджет) {
        for (int i = 0; i < бюджет && !готово; i++) {
            Node у = очередь.poll();
            if (у == null || узлов++ > УЗЛОВ) {
                if (высокий >= 0 && высокийY >= старт.method_10264() + ХОТЬ_НА) {
                    собрать(высокий);
                } else {
                    готово = true;
                    путь = null;
                }
                return true;
            }
            // The node was queued before a cheaper route to the same cell was found, so it is
            // dropped.
            if (лучшее.getOrDefault(у.ключ, Integer.MAX_VALUE) < у.цена) {
                continue;
            }
            int x = x(у.ключ), y = y(у.ключ), z = z(у.ключ);
            // Cells are tested as a goal only when expanded, not when queued, so the cheapest
            // estimate reaches the surface first.
            if (наЗемле(x, y, z)) {
                доЗемли = true;
                собрать(у.ключ);
                return true;
            }
            if (y > высокийY) {
                высокийY = y;
                высокий = у.ключ;
            }
            // Прямо под стартом: копать вниз, если ниже есть твёрдый пол.
            if (x == старт.method_10263() && z == старт.method_10260() && y <= старт.method_10264()) {
                // Digging straight down is only allowed in the start's own column. It needs the
                // cell below to be enterable, a fully solid floor under it (пол equal to 0, no
                // placing), and no heat. The ПОД_СЕБЯ surcharge makes it costlier than a sideways
                // step.
                int блок = пустить(x, y - 1, z);
                if (блок != НЕЛЬЗЯ && пол(x, y - 1, z) == 0 && !жарко(x, y - 1, z)) {
                    открыть(у, x, y - 1, z, у.цена + блок + ШАГ + ПОД_СЕБЯ);
                }
            }
            for (int[] с : СТОРОНЫ) {
                int nx = x + с[0], nz = z + с[1];
                // Keeps the search inside a square of ±КОРОБКА around the start. This also keeps x
                // and z offsets inside the range ключ can pack.
                if (Math.abs(nx - старт.method_10263()) > КОРОБКА
                        || Math.abs(nz - старт.method_10260()) > КОРОБКА) {
                    continue;
                }
                // Ровно на уровне.
                int ноги = пустить(nx, y, nz), голова = пустить(nx, y + 1, nz);
                // A level step needs the neighbour's feet and head cells enterable. Its cost sums
                // digging both, the floor under the feet (0 if solid, ПОДЛОЖИТЬ if it must be
                // placed), and ШАГ.
                if (ноги != НЕЛЬЗЯ && голова != НЕЛЬЗЯ) {
                    int пол = пол(nx, y, nz);
                    if (пол != НЕЛЬЗЯ && !жарко(nx, y, nz)) {
                        открыть(у, nx, y, nz, у.цена + ноги + голова + пол + ШАГ);
                    }
                }
                // Наверх; со старта — только если над головой не сыпучее.
                if (голова != НЕЛЬЗЯ && (у.ключ != ключ(старт.method_10263(), старт.method_10264(),
                        старт.method_10260()) || !(сыпучее(x, y + 2, z) || сыпучее(x, y + 3, z)))) {
                    // Climbing one block needs the cell above the current head, plus the
                    // neighbour's cells at y+1 and y+2, as the new feet and head. The floor is the
                    // neighbour's block at y, so its own cost is not added.
                    int надСобой = пустить(x, y + 2, z), выше = пустить(nx, y + 2, nz);
                    if (надСобой != НЕЛЬЗЯ && выше != НЕЛЬЗЯ) {
                        int пол = пол(nx, y + 1, nz);
                        if (пол != НЕЛЬЗЯ && !жарко(nx, y + 1, nz)) {
                            открыть(у, nx, y + 1, nz, у.цена + надСобой + голова + выше + пол + ШАГ);
                        }
                    }
                }
                // Вниз.
                if (ноги != НЕЛЬЗЯ && голова != НЕЛЬЗЯ) {
                    // Stepping down one block passes through the neighbour's cells at y and y+1,
                    // then enters y-1, which needs a floor of its own under it.
                    int ниже = пустить(nx, y - 1, nz);
                    if (ниже != НЕЛЬЗЯ) {
                        int пол = пол(nx, y - 1, nz);
                        if (пол != НЕЛЬЗЯ && !жарко(nx, y - 1, nz)) {
                            открыть(у, nx, y - 1, nz, у.цена + ноги + голова + ниже + пол + ШАГ);
                        }
                    }
                }
            }
        }
        return готово;
    }

    /**
     * Records a move only if it beats the best known cost for that cell. The old queue entry stays
     * and is skipped later, rather than being removed.
     */
    private void открыть(Node от, int x, int y, int z, int цена) {
        long k = ключ(x, y, z);
        if (цена >= лучшее.getOrDefault(k, Integer.MAX_VALUE)) {
            return;
        }
        лучшее.put(k, цена);
        откуда.put(k, от.ключ);
        очередь.add(new Node(цена + оценка(x, y, z), цена, k, номер++));
    }

    /**
     * Heuristic equal to depth below the surface times ВЕС. For example, surface 64 and y 50 give
     * 14 × 110 = 1540, far above the ШАГ of 6 per step, so climbing dominates the order of
     * expansion.
     */
    private int оценка(int x, int y, int z) {
        return Math.max(0, верх(x, z) - y) * ВЕС;
    }

    /**
     * Walks parents back from the chosen cell to the first cell after the start, then reverses.
     * The start itself is never included in the path.
     */
    private void собрать(long k) {
        List<class_2338> путь = new ArrayList<>();
        Long к = k;
        while (к != null && откуда.containsKey(к)) {
            путь.add(new class_2338(x(к), y(к), z(к)));
            к = откуда.get(к);
        }
        Collections.reverse(путь);
        this.путь = путь;
        this.готово = true;
    }

    /**
     * Packs x and z as start-relative offsets plus 64 into 16-bit fields, and y plus 128 into the
     * low 16 bits. For a start x of 100, cell x 103 is stored as 67 << 32.
     */
    private long ключ(int x, int y, int z) {
        return ((long) (x - старт.method_10263() + 64) << 32)
                | ((long) (z - старт.method_10260() + 64) << 16)
                | (y + 128);
    }

    private int x(long k) {
        return (int) ((k >> 32) & 0xFFFF) - 64 + старт.method_10263();
    }

    private int z(long k) {
        return (int) ((k >> 16) & 0xFFFF) - 64 + старт.method_10260();
    }

    private int y(long k) {
        return (int) (k & 0xFFFF) - 128;
    }

    /**
     * Heightmap column height, fetched once per column and then served from верхи.
     */
    private int верх(int x, int z) {
        long k = ((long) x << 32) ^ (z & 0xFFFFFFFFL);
        Integer был = верхи.get(k);
        if (был != null) {
            return был;
        }
        int верх = мир.method_8624(class_2902.class_2903.field_13203, x, z);
        верхи.put(k, верх);
        return верх;
    }

    /**
     * A cell counts as above ground only if its y reaches both heightmaps. It must also be at
     * least ОТ_ЗЛОГО from every злой and at least ОТ_ХОДА from every ход, as measured by доКлетки.
     */
    private boolean наЗемле(int x, int y, int z) {
        if (y < верх(x, z) || y < Where.рельеф(мир, x, z, class_2902.class_2903.field_13195)) {
            return false;
        }
        for (class_243 з : злые) {
            // Compares squared distance against 12² = 144, which avoids taking a square root.
            if (з.method_1028(x + 0.5, y, z + 0.5) < ОТ_ЗЛОГО * ОТ_ЗЛОГО) {
                return false;
            }
        }
        for (ReachablePath ход : ходы) {
            if (ход.доКлетки(x, y, z) < ОТ_ХОДА) {
                return false;
            }
        }
        return true;
    }

    private int пустить(int x, int y, int z) {
        long k = ключ(x, y, z);
        Integer был = пустить.get(k);
        if (был != null) {
            return был;
        }
        int цена = считать(x, y, z);
        пустить.put(k, цена);
        return цена;
    }

    /**
     * Returns НЕЛЬЗЯ for these cases: cells with y-1 at or below the world's lower bound, cells
     * with y+2 at or above its upper bound, unloaded cells, liquids, harmful empty cells, cells
     * lying on a ход, and blocks RoutePlanner2.ломается refuses. An enterable empty cell costs 0.
     */
    private int считать(int x, int y, int z) {
        class_2338.class_2339 p = клетка.method_10103(x, y, z);
        if (y - 1 <= мир.method_31607() || y + 2 >= мир.method_31600() || !мир.method_8477(p)) {
            return НЕЛЬЗЯ;
        }
        class_2680 s = мир.method_8320(p);
        if (!s.method_26227().method_15769()) {
            return НЕЛЬЗЯ; // жидкость
        }
        if (Трасса.пусто(мир, p, s)) {
            if (Трасса.вредит(s)) {
                return НЕЛЬЗЯ;
            }
            // Клетки ходов занимать нельзя.
            for (ReachablePath ход : ходы) {
                if (ход.есть(p)) {
                    return НЕЛЬЗЯ;
                }
            }
            return 0;
        }
        if (!Трасса.ломается(мир, who, шахта, твоё, p, s, true)) {
            return НЕЛЬЗЯ;
        }
        // Digging cost is ШАГ plus the block's method_26214 value times 8, truncated. For example,
        // a value of 1.5 gives 6 + 12 = 18.
        return ШАГ + (int) (s.method_26214(мир, p) * 8.0F);
    }

    /**
     * Judges the block at y-1 as a floor for a cell at y, caching the result under the key of the
     * cell above it.
     */
    private int пол(int x, int y, int z) {
        long k = ключ(x, y, z);
        Integer был = полы.get(k);
        if (был != null) {
            return был;
        }
        class_2338.class_2339 p = клетка.method_10103(x, y - 1, z);
        class_2680 пол = мир.method_8320(p);
        int цена;
        // Liquid, or the block field_10092, under the feet is never accepted as a floor.
        if (!пол.method_26227().method_15769() || пол.method_27852(class_2246.field_10092)) {
            цена = НЕЛЬЗЯ;
        } else if (пол.method_26206(мир, p, class_2350.field_11036)) {
            цена = 0;
        } else {
            // A floor that is not solid on top can only be used when its spot is empty, so a block
            // can be placed there.
            цена = Трасса.пусто(мир, p, пол) ? ПОДЛОЖИТЬ : НЕЛЬЗЯ;
        }
        полы.put(k, цена);
        return цена;
    }

    private boolean сыпучее(int x, int y, int z) {
        return мир.method_8320(клетка.method_10103(x, y, z)).method_26204() instanceof class_2346;
    }

    /**
     * The cell is rejected as hot if RoutePlanner2.жарПосле gives 3 or less at either the feet or
     * the head height.
     */
    private boolean жарко(int x, int y, int z) {
        for (int yy = y; yy <= y + 1; yy++) {
            if (Трасса.жарПосле(мир, жар, клетка.method_10103(x, yy, z)) <= 3) {
                return true;
            }
        }
        return false;
    }
}
