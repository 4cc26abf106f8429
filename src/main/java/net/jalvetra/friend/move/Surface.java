/*
 * Looks for a standing place with open sky and no liquid above, trying cheap nearby checks before
 * a long-range one. find chains near and then the map scan. near first tries skyNearby within six
 * blocks, then the start's own column, then rings of columns out to NEAR, reading only blocks in
 * columns that pass the loaded check and judging them with outside and open. The map scan samples
 * the generator's surface height instead of blocks, so it reaches FAR blocks, and farLater runs it
 * off the calling thread. All methods are static and share no state.
 */
package net.jalvetra.friend.move;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_156;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_3610;
import net.minecraft.class_7138;

/**
 * Находит выход к поверхности: рядом — по загруженным блокам, дальше — по высоте
 * поверхности, которую даёт генератор карты мира.
 */
public final class Surface {

    /** Радиус ближнего поиска по загруженным блокам. */
    public static final int NEAR = 48;
    /** Дальность скана по карте мира. */
    private static final int FAR = 512;
    /** Шаг колец и сэмплов скана по карте мира. */
    private static final int FAR_STEP = 16;

    /** Радиус поиска открытого неба рядом. */
    static final int НЕБО_РЯДОМ = 6;

    private Surface() {}

    /**
     * feet is the returned standing position; how is a short readable label naming which search
     * found it and, for rings, at what distance.
     */
    public record Exit(class_2338 feet, String how) {}

    /**
     * Ближайший выход: сначала быстрый поиск рядом, скан по карте мира — только когда рядом
     * ничего не нашлось; null — выхода нет.
     */
    public static Exit find(class_3218 level, class_2338 from) {
        Exit near = near(level, from);
        // The map scan runs synchronously here on the caller's thread; farLater is the way to keep
        // it out of the tick.
        return near != null ? near : fromMap(level, from);
    }

    /**
     * Ближний выход к поверхности — только поиск по загруженным блокам, вплоть до {@link #NEAR} блоков.
     */
    public static Exit near(class_3218 level, class_2338 from) {
        Exit sky = skyNearby(level, from);
        if (sky != null) {
            return sky;
        }
        // The own column is tried before the rings, and the returned height is the top of the
        // column, not the current feet.
        if (open(level, from.method_10263(), from.method_10260(), from.method_10264())) {
            return new Exit(top(level, from.method_10263(), from.method_10260()), "свой столб");
        }
        for (int d = 1; d <= NEAR; d++) {
            for (int dx = -d; dx <= d; dx++) {
                for (int dz = -d; dz <= d; dz++) {
                    // For d = 2 the square loop visits 25 offsets and keeps the 16 with
                    // max(|dx|,|dz|) = 2, so each ring holds 8·d cells; within a ring the first
                    // match in dx-then-dz order wins, not the nearest one.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != d) continue; // только периметр кольца
                    int x = from.method_10263() + dx;
                    int z = from.method_10260() + dz;
                    // Columns failing this check on x>>4, z>>4 are skipped unread, matching the
                    // promise to search loaded blocks only.
                    if (!level.method_14178().method_12123(x >> 4, z >> 4)) continue;
                    if (open(level, x, z, from.method_10264())) {
                        return new Exit(top(level, x, z), "сухой столб в " + d + " бл");
                    }
                }
            }
        }
        return null;
    }

    /**
     * Открытое небо рядом: клетка на кольце вокруг места (на той же высоте или на блок выше/ниже),
     * которая под открытым небом и на которой можно стоять.
     */
    private static Exit skyNearby(class_3218 level, class_2338 from) {
        for (int d = 1; d <= НЕБО_РЯДОМ; d++) {
            for (int dx = -d; dx <= d; dx++) {
                for (int dz = -d; dz <= d; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != d) continue;
                    int x = from.method_10263() + dx;
                    int z = from.method_10260() + dz;
                    if (!level.method_14178().method_12123(x >> 4, z >> 4)) continue;
                    // The same height is tried before one up and one down, so a level step is
                    // preferred.
                    for (int dy : new int[]{0, 1, -1}) {
                        class_2338 feet = new class_2338(x, from.method_10264() + dy, z);
                        if (outside(level, feet) && Terrain.standable(level, feet, 1.9)) {
                            return new Exit(feet, "небо рядом в " + d + " бл");
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Дальний выход по карте мира. Считается в фоновом потоке, а не в тике.
     */
    public static CompletableFuture<Exit> farLater(class_3218 level, class_2338 from) {
        class_2338 at = from.method_10062(); // неизменяемая копия позиции для фонового потока
        // The future completes with the Exit or with null, on the executor from class_156, so
        // callers must handle null.
        return CompletableFuture.supplyAsync(() -> fromMap(level, at), class_156.method_18349());
    }

    /** Ноги не в жидкости, не ниже уровня моря минус один и не ниже карты высот — под открытым небом. */
    public static boolean outside(class_3218 level, class_2338 feet) {
        // The cheap checks run first, so the heightmap is read only for feet that are dry and at
        // or above sea level minus one.
        if (!level.method_8316(feet).method_15769() || feet.method_10264() < level.method_8615() - 1) {
            return false;
        }
        return feet.method_10264() >= level.method_8624(net.minecraft.class_2902.class_2903.field_13203,
                feet.method_10263(), feet.method_10260());
    }

    private static class_2338 top(class_3218 level, int x, int z) {
        return new class_2338(x, level.method_8624(net.minecraft.class_2902.class_2903.field_13203, x, z), z);
    }

    /** Столб по месту: поверхность не жидкость, до неба нет жидкости и рядом нет её источников. */
    private static boolean open(class_3218 level, int x, int z, int feetY) {
        int top = level.method_8624(net.minecraft.class_2902.class_2903.field_13203, x, z);
        if (!level.method_8316(new class_2338(x, top - 1, z)).method_15769()) return false; // поверхность — жидкость
        // Only cells strictly between the feet and the top are checked; if feetY + 1 >= top the
        // loop is empty and only the surface cell decides.
        for (int y = feetY + 1; y < top; y++) {
            class_2338 cell = new class_2338(x, y, z);
            if (!level.method_8316(cell).method_15769()) return false;
            for (class_2350 dir : net.minecraft.class_2350.class_2353.field_11062) {
                class_3610 fluid = level.method_8316(cell.method_10093(dir));
                // A neighbouring fluid that is non-empty and also a source rejects the column even
                // though the cell itself is dry.
                if (!fluid.method_15769() && fluid.method_15771()) return false; // источник жидкости рядом
            }
        }
        return true;
    }

    /** Суша по самой карте мира: высота поверхности по генератору, без загрузки блоков. */
    private static Exit fromMap(class_3218 level, class_2338 from) {
        class_3215 source = level.method_14178();
        class_2794 generator = source.method_12129();
        class_7138 random = source.method_41248();
        int sea = level.method_8615();
        // Rings start at FAR_STEP * 4 = 64 and grow by 16 up to 512, giving 29 rings; on ring 64,
        // dx and dz each take 9 values, leaving 81 − 49 = 32 perimeter samples.
        for (int d = FAR_STEP * 4; d <= FAR; d += FAR_STEP) {
            class_2338 best = null;
            double bestGap = Double.MAX_VALUE;
            for (int dx = -d; dx <= d; dx += FAR_STEP) {
                for (int dz = -d; dz <= d; dz += FAR_STEP) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != d) continue; // только периметр
                    int x = from.method_10263() + dx;
                    int z = from.method_10260() + dz;
                    int ground = generator.method_16397(x, z,
                            net.minecraft.class_2902.class_2903.field_13195, level, random);
                    if (ground <= sea) continue; // не выше уровня моря
                    // Squared distance is enough for comparing; e.g. (64, 0) gives 4096 and beats
                    // (64, 16) with 4352. Computing in double keeps the products from overflowing
                    // int.
                    double gap = (double) dx * dx + (double) dz * dz;
                    if (gap < bestGap) {
                        bestGap = gap;
                        best = new class_2338(x, ground, z);
                    }
                }
            }
            // The first ring with any sample above sea level ends the scan, so farther rings are
            // never consulted; the height is the generator's value, not a cell checked as
            // standable.
            if (best != null) {
                return new Exit(best, "суша по карте мира в " + d + " бл");
            }
        }
        // null when no sample within FAR rises above sea level.
        return null;
    }
}
