/*
 * Hazard of fire and lava for the route searches. of(level) gives a lazy map over any block view:
 * at(cell) counts the steps, through cells without a collision shape, from the cell to the nearest
 * fire or lava, up to ДАЛЬ; body takes the nearer of the feet and head cells, and toll makes a step
 * next to heat dear. The map works a 16-block section at a time: the first question about a
 * section scans its neighbourhood once for fire and lava and spreads the heat from them, and later
 * questions read the stored numbers. Heat does not pass through solid blocks.
 */
package net.jalvetra.friend.move;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * Жар: насколько клетка далека от огня и лавы. 0 — в самом огне, меньше 3 — огонь рядом,
 * {@link #ДАЛЬ} — жара нет. Чем ближе к огню, тем дороже шаг.
 */
public final class Heat implements Hazard {

    /** Дальше стольких шагов жар не чувствуется. */
    public static final int ДАЛЬ = 6;
    /** Ближе этого к огню — «огонь рядом»: шаг туда стоит очень дорого. */
    static final int БЛИЗКО = 3;
    /** Доплата за шаг в клетку у огня, в ценах шага, на каждый блок ближе {@link #БЛИЗКО}. */
    static final double ЖАРКО = 200.0;
    /** Доплата за шаг в клетку от БЛИЗКО до ДАЛЬ, на каждый блок ближе ДАЛЬ. */
    static final double ТЕПЛО = 2.0;

    /** Мир без огня. */
    public static final Heat NONE = new Heat(null);

    private static final int СЕКЦИЯ = 16;
    /** Сторона куба вокруг секции, откуда жар может до неё дойти. */
    private static final int КУБ = СЕКЦИЯ + 2 * ДАЛЬ;

    private final class_1922 level;
    /** Очаги каждой просмотренной секции (упакованные клетки). */
    private final Map<Long, long[]> очаги = new HashMap<>();
    /** Жар клеток секции; null в карте — у секции жара нет, все клетки ДАЛЬ. */
    private final Map<Long, byte[]> жар = new HashMap<>();

    private Heat(class_1922 level) {
        this.level = level;
    }

    /** Карта жара этого мира; считается по мере вопросов. */
    public static Heat of(class_1922 level) {
        return new Heat(level);
    }

    /** Жар самой клетки: шагов до ближайшего огня или лавы, не больше {@link #ДАЛЬ}. */
    public int at(class_2338 cell) {
        if (level == null) {
            return ДАЛЬ;
        }
        int x = cell.method_10263(), y = cell.method_10264(), z = cell.method_10260();
        long ключ = class_2338.method_10064(Math.floorDiv(x, СЕКЦИЯ), Math.floorDiv(y, СЕКЦИЯ),
                Math.floorDiv(z, СЕКЦИЯ));
        byte[] секция;
        if (жар.containsKey(ключ)) {
            секция = жар.get(ключ);
        } else {
            секция = разогреть(Math.floorDiv(x, СЕКЦИЯ), Math.floorDiv(y, СЕКЦИЯ), Math.floorDiv(z, СЕКЦИЯ));
            жар.put(ключ, секция);
        }
        if (секция == null) {
            return ДАЛЬ;
        }
        return секция[индекс(Math.floorMod(x, СЕКЦИЯ), Math.floorMod(y, СЕКЦИЯ), Math.floorMod(z, СЕКЦИЯ), СЕКЦИЯ)];
    }

    /** Ноги и голова: берётся более жаркая из двух клеток. */
    @Override
    public int body(class_2338 feet) {
        return Math.min(at(feet), at(feet.method_10084()));
    }

    @Override
    public double toll(class_2338 feet, double walkCost) {
        int б = body(feet);
        // In fire 3 × 200, one block off 2 × 200, two blocks off 200 steps' worth; from three
        // blocks on it is only 2 per block short of ДАЛЬ: 6, 4, 2, then nothing.
        if (б < БЛИЗКО) {
            return (БЛИЗКО - б) * ЖАРКО * walkCost;
        }
        return (ДАЛЬ - б) * ТЕПЛО * walkCost;
    }

    /** Горит ли клетка: огонь, огонь душ или лава. */
    private boolean горит(class_2338 p) {
        class_2680 s = level.method_8320(p);
        return s.method_27852(class_2246.field_10036) || s.method_27852(class_2246.field_22089)
                || Terrain.burning(level, p);
    }

    /** Пропускает ли клетка жар дальше: у неё нет формы столкновения. */
    private boolean открыта(class_2338 p) {
        return level.method_8320(p).method_26220(level, p).method_1110();
    }

    /** Очаги одной секции; секция просматривается один раз. */
    private long[] очагиСекции(int sx, int sy, int sz) {
        long ключ = class_2338.method_10064(sx, sy, sz);
        long[] есть = очаги.get(ключ);
        if (есть != null) {
            return есть;
        }
        class_2338.class_2339 p = new class_2338.class_2339();
        long[] найдено = new long[8];
        int n = 0;
        for (int x = 0; x < СЕКЦИЯ; x++) {
            for (int y = 0; y < СЕКЦИЯ; y++) {
                for (int z = 0; z < СЕКЦИЯ; z++) {
                    p.method_10103(sx * СЕКЦИЯ + x, sy * СЕКЦИЯ + y, sz * СЕКЦИЯ + z);
                    if (горит(p)) {
                        if (n == найдено.length) {
                            найдено = Arrays.copyOf(найдено, n * 2);
                        }
                        найдено[n++] = p.method_10063();
                    }
                }
            }
        }
        long[] итог = Arrays.copyOf(найдено, n);
        очаги.put(ключ, итог);
        return итог;
    }

    /**
     * Жар клеток одной секции. Путь жара длиной до ДАЛЬ к клетке секции не выходит за куб
     * секции, расширенный на ДАЛЬ во все стороны, поэтому хватает очагов и клеток этого куба.
     * Без очагов в кубе — null.
     */
    private byte[] разогреть(int sx, int sy, int sz) {
        int x0 = sx * СЕКЦИЯ - ДАЛЬ, y0 = sy * СЕКЦИЯ - ДАЛЬ, z0 = sz * СЕКЦИЯ - ДАЛЬ;
        int[] даль = new int[КУБ * КУБ * КУБ];
        Arrays.fill(даль, ДАЛЬ);
        ArrayDeque<int[]> очередь = new ArrayDeque<>();
        // The cube spans at most the section and its 26 neighbours, since ДАЛЬ is below 16.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    for (long очаг : очагиСекции(sx + dx, sy + dy, sz + dz)) {
                        int x = class_2338.method_10061(очаг) - x0;
                        int y = class_2338.method_10071(очаг) - y0;
                        int z = class_2338.method_10083(очаг) - z0;
                        if (x < 0 || y < 0 || z < 0 || x >= КУБ || y >= КУБ || z >= КУБ) {
                            continue;
                        }
                        даль[индекс(x, y, z, КУБ)] = 0;
                        очередь.add(new int[] {x, y, z});
                    }
                }
            }
        }
        if (очередь.isEmpty()) {
            return null;
        }
        // Breadth-first from every fire at once over the 26 neighbours, so a cell gets the fewest
        // steps to any fire. A solid cell takes its number but passes nothing on.
        class_2338.class_2339 p = new class_2338.class_2339();
        while (!очередь.isEmpty()) {
            int[] c = очередь.poll();
            int д = даль[индекс(c[0], c[1], c[2], КУБ)] + 1;
            if (д >= ДАЛЬ) {
                continue;
            }
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        int x = c[0] + dx, y = c[1] + dy, z = c[2] + dz;
                        if (x < 0 || y < 0 || z < 0 || x >= КУБ || y >= КУБ || z >= КУБ) {
                            continue;
                        }
                        int i = индекс(x, y, z, КУБ);
                        if (даль[i] <= д) {
                            continue;
                        }
                        даль[i] = д;
                        if (открыта(p.method_10103(x0 + x, y0 + y, z0 + z))) {
                            очередь.add(new int[] {x, y, z});
                        }
                    }
                }
            }
        }
        byte[] секция = new byte[СЕКЦИЯ * СЕКЦИЯ * СЕКЦИЯ];
        for (int x = 0; x < СЕКЦИЯ; x++) {
            for (int y = 0; y < СЕКЦИЯ; y++) {
                for (int z = 0; z < СЕКЦИЯ; z++) {
                    секция[индекс(x, y, z, СЕКЦИЯ)] = (byte) даль[индекс(x + ДАЛЬ, y + ДАЛЬ, z + ДАЛЬ, КУБ)];
                }
            }
        }
        return секция;
    }

    private static int индекс(int x, int y, int z, int сторона) {
        return (x * сторона + y) * сторона + z;
    }
}
