/*
 * Finds the cells that can be walked to from a start point with a breadth-first search over open,
 * roofed cells, keeping the step count of each cell. Its only constructor is private, so every
 * instance comes from от and is not changed after it returns; the query methods read that finished
 * map. доХода builds and caches a set of x,z columns the first time it is called. стенки then
 * grows a second search outward through closed cells to collect a shell of walls around the
 * reachable space.
 */
package net.jalvetra.friend.task;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Set;

import net.jalvetra.friend.diary.Where;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

/**
 * Клетки, до которых можно дойти от точки: обход в ширину по открытым клеткам
 * под крышей, не дальше {@link #ДАЛЬ} по каждой оси от старта и не больше
 * {@link #КЛЕТОК} клеток.
 */
public final class ReachablePath {

    /** Наибольшее удаление от старта по каждой оси. */
    static final int ДАЛЬ = 24;
    /** Потолок числа клеток обхода. */
    static final int КЛЕТОК = 8000;

    /** Толщина стенок по умолчанию, в блоках. */
    public static final int КАМНЯ = 2;

    /** Каждая посещённая клетка с числом шагов от старта. */
    private final Long2IntOpenHashMap шаги = new Long2IntOpenHashMap();
    /** Дошёл ли обход до ног или головы Бори. */
    private boolean общий;
    /** Столбцы x,z посещённых клеток, {@code (x << 32) | z}; считаются лениво. */
    private LongOpenHashSet столбцы;

    private ReachablePath() {
        // The map returns -1 for any cell not visited; шагов relies on this.
        шаги.defaultReturnValue(-1);
    }

    /** Клетка загружена и без формы столкновения — по ней можно пройти. */
    static boolean открыта(class_3218 мир, class_2338 к) {
        return мир.method_8477(к) && мир.method_8320(к).method_26220(мир, к).method_1110();
    }

    /** Клетка ниже верхнего блока своего столбца — под крышей. */
    private static boolean подКрышей(class_3218 мир, class_2338 к) {
        // A cell counts as roofed when it lies below either of two heightmaps of its column.
        return к.method_10264() < мир.method_8624(class_2902.class_2903.field_13203, к.method_10263(), к.method_10260())
                || к.method_10264() < Where.рельеф(мир, к.method_10263(), к.method_10260(), class_2902.class_2903.field_13195);
    }

    /** Обход от {@code откуда}; отмечает, дошёл ли он до клеток Бори. */
    public static ReachablePath от(class_3218 мир, class_2338 откуда, class_2338 боря) {
        var ход = new ReachablePath();
        var очередь = new LongArrayFIFOQueue();
        var к = new class_2338.class_2339();

        // Positions are compared as packed longs, so the feet and head cells are packed once here.
        long ноги = боря.method_10063();
        long голова = боря.method_10084().method_10063();

        // Старт: сама клетка и клетка над ней.
        for (int dy = 0; dy <= 1; dy++) {
            к.method_10103(откуда.method_10263(), откуда.method_10264() + dy, откуда.method_10260());
            if (открыта(мир, к) && подКрышей(мир, к)) {
                ход.шаги.put(к.method_10063(), 0);
                очередь.enqueue(к.method_10063());
            }
        }

        // The cap is checked only before each dequeue, so one cell can add up to six more and the
        // total can slightly exceed 8000.
        while (!очередь.isEmpty() && ход.шаги.size() < КЛЕТОК) {
            long тут = очередь.dequeueLong();
            int шагов = ход.шаги.get(тут);
            int x = class_2338.method_10061(тут);
            int y = class_2338.method_10071(тут);
            int z = class_2338.method_10083(тут);
            // Only cells that get dequeued can set общий; cells still queued when the cap stops
            // the loop never do.
            if (тут == ноги || тут == голова) ход.общий = true;
            for (class_2350 d : class_2350.values()) {
                int nx = x + d.method_10148(), ny = y + d.method_10164(), nz = z + d.method_10165();
                // The limit is per axis from the start, so the search stays inside a 49-block
                // cube.
                if (Math.abs(nx - откуда.method_10263()) > ДАЛЬ || Math.abs(ny - откуда.method_10264()) > ДАЛЬ
                        || Math.abs(nz - откуда.method_10260()) > ДАЛЬ) continue;
                long туда = class_2338.method_10064(nx, ny, nz);
                // The first visit comes from the breadth-first order, so it already has the
                // smallest step count; later ones are skipped.
                if (ход.шаги.containsKey(туда)) continue;
                к.method_10103(nx, ny, nz);
                if (открыта(мир, к) && подКрышей(мир, к)) {
                    ход.шаги.put(туда, шагов + 1);
                    очередь.enqueue(туда);
                }
            }
        }
        return ход;
    }

    public boolean пуст() {
        return шаги.isEmpty();
    }

    public int клеток() {
        return шаги.size();
    }

    /** Дошёл ли обход до ног или головы Бори. */
    public boolean общий() {
        return общий;
    }

    /** Входит ли клетка в обход. */
    public boolean есть(class_2338 к) {
        return шаги.containsKey(к.method_10063());
    }

    /** Расстояние по горизонтали от столбца {@code x, z} до ближайшего столбца обхода. */
    public double доХода(int x, int z) {
        if (столбцы == null) {
            столбцы = new LongOpenHashSet();
            for (long к : шаги.keySet())
                столбцы.add(((long) class_2338.method_10061(к) << 32) | (class_2338.method_10083(к) & 0xFFFFFFFFL));
        }
        // When the search is empty, the result is the square root of Double.MAX_VALUE, not a real
        // distance.
        double ближе = Double.MAX_VALUE;
        // A linear scan over all columns, so each call costs time in proportion to the number of
        // columns.
        for (long с : столбцы) {
            double dx = (int) (с >> 32) - x, dz = (int) с - z;
            ближе = Math.min(ближе, dx * dx + dz * dz);
        }
        return Math.sqrt(ближе);
    }

    /** Евклидово расстояние от клетки до ближайшей клетки обхода. */
    public double доКлетки(int x, int y, int z) {
        double ближе = Double.MAX_VALUE;
        for (long к : шаги.keySet()) {
            double dx = class_2338.method_10061(к) - x, dy = class_2338.method_10071(к) - y,
                    dz = class_2338.method_10083(к) - z;
            ближе = Math.min(ближе, dx * dx + dy * dy + dz * dz);
        }
        return Math.sqrt(ближе);
    }

    /** За сколько шагов дошёл, или {@code -1}, если сюда пути нет. */
    public int шагов(class_2338 к) {
        return шаги.get(к.method_10063());
    }

    /**
     * Закрытые клетки вокруг обхода толщиной до {@code камня} слоёв;
     * складываются в {@code куда}.
     */
    public void стенки(class_3218 мир, int камня, Set<class_2338> куда) {
        var слой = new Long2IntOpenHashMap();
        слой.defaultReturnValue(-1);
        var очередь = new LongArrayFIFOQueue();
        var к = new class_2338.class_2339();
        // Every reachable cell is a source at layer 0, so each wall cell gets its distance to the
        // nearest reachable cell.
        for (long клетка : шаги.keySet()) {
            очередь.enqueue(клетка);
            слой.put(клетка, 0);
        }
        while (!очередь.isEmpty()) {
            long тут = очередь.dequeueLong();
            int глубина = слой.get(тут);
            // With камня 2, a closed cell next to the path is layer 1 and the cell behind it is
            // layer 2, which is not expanded further. A value of 0 adds nothing.
            if (глубина >= камня) continue;
            int x = class_2338.method_10061(тут), y = class_2338.method_10071(тут), z = class_2338.method_10083(тут);
            for (class_2350 d : class_2350.values()) {
                long туда = class_2338.method_10064(x + d.method_10148(), y + d.method_10164(), z + d.method_10165());
                if (слой.containsKey(туда)) continue;
                к.method_10103(x + d.method_10148(), y + d.method_10164(), z + d.method_10165());
                // Open cells are neither added nor crossed, so the shell only grows through closed
                // cells. A cell that is not loaded counts as closed.
                if (открыта(мир, к)) continue;
                слой.put(туда, глубина + 1);
                очередь.enqueue(туда);
                // Adds a fixed position, not the mutable к that the loop keeps reusing.
                куда.add(к.method_10062());
            }
        }
    }
}
