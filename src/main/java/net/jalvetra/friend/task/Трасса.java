/*
 * Searches, a budget at a time, for a staircase digging down from старт to height цельY within ±40
 * blocks in x and z. Each search state packs position, heading and the count of flat steps in a
 * row into a long key. Every call to шаг polls the cheapest states and tries forward, right and
 * left, each as a one-block step down and, if fewer than three flat steps came before, a flat
 * step. Step costs come from колонка, which caches считать, plus шахта.ценаОпасности and a turn
 * penalty. The caller repeats шаг until it returns true, then reads путь (null if nothing usable)
 * and доЦели.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.move.Heat;
import net.jalvetra.friend.move.Terrain;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_3486;

/**
 * Поиск лестницы вниз до высоты цельY: A* по колонкам, которые надо прокопать.
 * Считается по частям, за вызов шаг — не больше бюджета узлов.
 */
final class Трасса {

    /** Как далеко по x и z от старта можно уходить. */
    static final int КОРОБКА = 40;
    /** Цена поворота. */
    static final int ПОВОРОТ = 300;
    /** Цена пустой клетки, где придётся подкладывать блок. */
    static final int ПОДЛОЖИТЬ = 30;
    /** Цена ровного шага. */
    static final int ПЛОЩАДКА = 30;
    static final int ПЕЩЕРА = 30;
    /** Цена каждого блока высоты над целью в оценке. */
    static final int ВЕС = 110;
    /** Больше стольких узлов не раскрывать. */
    static final int УЗЛОВ = 120_000;

    /** Смещения по x и z для четырёх сторон. */
    private static final int[][] СТОРОНЫ = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
    /** Сюда не пройти. */
    private static final int НЕЛЬЗЯ = -1;

    private final class_3218 мир;

    private final BoryaEntity who;

    private final ShaftLayout шахта;

    private final class_2338 старт;

    private final int цельY;

    /**
     * Fetched once per world here and reused by считать and жарПосле.
     */
    private final Heat жар;
    private final Placed твоё;

    /**
     * оценка is цена plus ВЕС per block above цельY; номер grows with every insertion, so ties pop
     * in insertion order and the search stays deterministic.
     */
    private record Узел(int оценка, int цена, long ключ, int номер)
            implements Comparable<Узел> {
        /** При равной оценке раньше тот, кто добавлен раньше. */
        @Override
        public int compareTo(Узел другой) {
            return оценка != другой.оценка
                    ? Integer.compare(оценка, другой.оценка)
                    : Integer.compare(номер, другой.номер);
        }
    }

    /**
     * лучшее holds the cheapest known cost per key, откуда the parent key used to rebuild the
     * path, and колонки caches column costs.
     */
    private final PriorityQueue<Узел> очередь = new PriorityQueue<>();
    private final Map<Long, Integer> лучшее = new HashMap<>();
    private final Map<Long, Long> откуда = new HashMap<>();
    /** Уже посчитанные цены колонок. */
    private final Map<Long, Integer> колонки = new HashMap<>();

    /**
     * One mutable cell shared by every считать call; its value only means anything within a single
     * call.
     */
    private final class_2338.class_2339 клетка = new class_2338.class_2339();

    private int номер;
    private int узлов;
    private boolean готово;
    private List<class_2338> путь;

    /**
     * Key of the deepest node popped so far, -1 if none; глубокийY starts at the start height, so
     * only strictly lower nodes count.
     */
    private long глубокий = -1;
    private int глубокийY;
    private boolean доЦели;

    /**
     * Seeds one start node per heading. With напр ≥ 0 the reverse heading is skipped and turns
     * cost ПОВОРОТ: напр = 1 skips heading 3, costs 0 for heading 1 and 300 for 0 and 2. With напр
     * < 0 all four are free. Starting 20 blocks above цельY gives each an estimate of 20 × 110 =
     * 2200 plus its cost.
     */
    Трасса(class_3218 мир, BoryaEntity who, ShaftLayout шахта, class_2338 старт,
            int напр, int цельY) {
        this.мир = мир;
        this.who = who;
        this.шахта = шахта;
        this.старт = старт.method_10062();
        this.цельY = цельY;
        this.жар = Heat.of(мир);
        this.твоё = Placed.of(мир);
        this.глубокийY = старт.method_10264();

        for (int d = 0; d < 4; d++) {
            /* Назад не разворачиваемся. */
            if (напр >= 0 && d == (напр + 2) % 4) {
                continue;
            }
            long ключ = ключ(старт.method_10263(), старт.method_10264(),
                    старт.method_10260(), d, 0);
            int цена = (напр < 0 || d == напр) ? 0 : ПОВОРОТ;
            лучшее.put(ключ, цена);
            очередь.add(new Узел(цена + (старт.method_10264() - цельY) * ВЕС,
                    цена,
                    ключ, номер++));
        }
        /* Уже на месте. */
        if (старт.method_10264() <= цельY) {
            готово = true;
            путь = new ArrayList<>();
        }
    }

    /** В какую сторону шаг от одной клетки к соседней, или НЕЛЬЗЯ. */
    static int сторона(class_2338 от, class_2338 к) {
        // Only the x and z difference matters; y is ignored, so a diagonal or same-column pair
        // gives НЕЛЬЗЯ.
        for (int d = 0; d < 4; d++) {
            if (к.method_10263() - от.method_10263() == СТОРОНЫ[d][0]
                    && к.method_10260() - от.method_10260() == СТОРОНЫ[d][1]) {
                return d;
            }
        }
        return НЕЛЬЗЯ;
    }

    boolean готово() {
        return готово;
    }

    List<class_2338> путь() {
        return путь;
    }

    int узлов() {
        return узлов;
    }

    boolean доЦели() {
        return доЦели;
    }

    /**
     * Раскрывает не больше бюджет узлов; true, когда поиск закончен.
     * Если до цели не дойти, берёт путь к самой глубокой точке,
     * если она хотя бы на 4 блока ниже старта.
     */
    boolean шаг(int бюджет) {
        // The budget counts polls, including stale ones skipped below.
        for (int i = 0; i < бюджет && !готово; i++) {
            Узел у = очередь.poll();
            // On an empty queue or after more than УЗЛОВ nodes, the deepest node is used only if
            // it is at least 4 blocks below the start: start at 64 and deepest at 60 is kept, 61
            // gives a null path.
            if (у == null || узлов++ > УЗЛОВ) {
                if (глубокий >= 0 && глубокийY <= старт.method_10264() - 4) {
                    собрать(глубокий);
                } else {
                    готово = true;
                    путь = null;
                }
                return true;
            }
            // A queue entry whose cost has been beaten since it was added is stale and skipped.
            if (лучшее.getOrDefault(у.ключ, Integer.MAX_VALUE) < у.цена) {
                continue;
            }
            int x = x(у.ключ);
            int y = y(у.ключ);
            int z = z(у.ключ);
            // The heading is in bits 2–3 of the key, the flat-step count in bits 0–1.
            int d = (int) (у.ключ >> 2 & 3);
            int ровно = (int) (у.ключ & 3);

            // The first node popped at or below цельY ends the search.
            if (y <= цельY) {
                доЦели = true;
                собрать(у.ключ);
                return true;
            }
            if (y < глубокийY) {
                глубокийY = y;
                глубокий = у.ключ;
            }
            /* Прямо, направо, налево. */
            for (int поворот = 0; поворот < 3; поворот++) {
                int nd = поворот == 0 ? d
                        : поворот == 1 ? (d + 1) % 4 : (d + 3) % 4;
                int nx = x + СТОРОНЫ[nd][0];
                int nz = z + СТОРОНЫ[nd][1];
                // Keeping within ±40 of the start also keeps the offsets inside the 8-bit fields
                // of the key.
                if (Math.abs(nx - старт.method_10263()) > КОРОБКА
                        || Math.abs(nz - старт.method_10260()) > КОРОБКА) {
                    continue;
                }
                int сверх = поворот == 0 ? 0 : ПОВОРОТ;
                /* Шаг вниз по лестнице. */
                int опасноНиже = шахта.ценаОпасности(nx, y - 1, nz, старт);
                int вниз = опасноНиже < 0 ? НЕЛЬЗЯ
                        : колонка(nx, y - 1, nz,
                                3);
                if (вниз != НЕЛЬЗЯ) {
                    открыть(у, ключ(nx, y - 1, nz, nd, 0),
                            у.цена + вниз + 6 + сверх + опасноНиже,
                            y - 1);
                }
                /* Ровный шаг, не больше трёх подряд. */
                if (ровно < 3) {
                    int опасноТут = шахта.ценаОпасности(nx, y, nz, старт);
                    int прямо = опасноТут < 0 ? НЕЛЬЗЯ
                            : колонка(nx, y, nz,
                                    2);
                    if (прямо != НЕЛЬЗЯ) {
                        открыть(у, ключ(nx, y, nz, nd, ровно + 1),
                                у.цена + прямо + ПЛОЩАДКА
                                        + сверх + опасноТут,
                                y);
                    }
                }
            }
        }
        return готово;
    }

    /** Добавить узел, если до него нашлась дорога дешевле прежней. */
    private void открыть(Узел от, long ключ, int цена, int y) {
        // Only a strictly cheaper cost replaces the old one; below цельY the estimate term is
        // zero.
        if (цена >= лучшее.getOrDefault(ключ, Integer.MAX_VALUE)) {
            return;
        }
        лучшее.put(ключ, цена);
        откуда.put(ключ, от.ключ);
        очередь.add(new Узел(цена + Math.max(0, y - цельY) * ВЕС, цена, ключ,
                номер++));
    }

    /**
     * The start nodes have no entry in откуда, so the loop stops there and the path begins with
     * the first step off the start.
     */
    private void собрать(long ключ) {
        List<class_2338> путь = new ArrayList<>();
        Long к = ключ;
        while (к != null && откуда.containsKey(к)) {
            путь.add(new class_2338(x(к), y(к), z(к)));
            к = откуда.get(к);
        }
        Collections.reverse(путь);
        // готово is set even when the path is rejected, so шаг ends with a null path instead of
        // searching on.
        готово = true;
        /* Путь, что проходит над самим собой, не годится. */
        this.путь = наложилась(путь) ? null : путь;
    }

    /** Есть ли в пути две клетки одного столба ближе чем в 5 блоков по высоте. */
    private boolean наложилась(List<class_2338> путь) {
        // Cells are grouped by column with x in the high 32 bits and z in the low 32 bits. Heights
        // are sorted and neighbours less than 5 apart reject the path, e.g. 60 and 63 in one
        // column.
        Map<Long, List<Integer>> столбы = new HashMap<>();
        for (class_2338 с : путь) {
            столбы.computeIfAbsent(
                    (long) с.method_10263() << 32 ^ с.method_10260()
                            & 0xFFFFFFFFL,
                    к -> new ArrayList<>()).add(с.method_10264());
        }
        for (List<Integer> высоты : столбы.values()) {
            Collections.sort(высоты);
            for (int i = 1; i < высоты.size(); i++) {
                if (высоты.get(i) - высоты.get(i - 1) < 5) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Ключ узла: смещение от старта по x и z, высота, сторона и число ровных шагов подряд. */
    private long ключ(int x, int y, int z, int d, int ровно) {
        // Layout: x offset in bits 24 and up, z offset in 16–23, y + 128 in 4–15, heading in 2–3,
        // flat count in 0–1; x and z offsets are shifted by 64 so they are never negative.
        long dx = x - старт.method_10263() + 64;
        long dz = z - старт.method_10260() + 64;
        long dy = y + 128;
        return dx << 24 | dz << 16 | dy << 4 | (long) d << 2 | ровно;
    }

    /**
     * Undoes the +64 offset and re-adds the start coordinate; x, z and y are exact inverses of
     * ключ.
     */
    private int x(long ключ) {
        return (int) (ключ >> 24 & 0xFF) - 64 + старт.method_10263();
    }

    private int z(long ключ) {
        return (int) (ключ >> 16 & 0xFF) - 64 + старт.method_10260();
    }

    private int y(long ключ) {
        return (int) (ключ >> 4 & 0xFFF) - 128;
    }

    /**
     * Same layout as ключ, but the low bits hold высота (2 or 3) instead of heading and flat
     * count, so the two column heights at one cell are cached separately.
     */
    private int колонка(int x, int y, int z, int высота) {
        long ключ = (long) (x - старт.method_10263() + 64) << 24
                | (long) (z - старт.method_10260() + 64) << 16
                | (long) (y + 128) << 4 | высота;
        Integer было = колонки.get(ключ);
        if (было != null) {
            return было;
        }
        int цена = считать(x, y, z, высота);
        колонки.put(ключ, цена);
        return цена;
    }

    /** Цена прокопать колонку высотой высота от (x, y, z) и встать в ней, или НЕЛЬЗЯ. */
    private int считать(int x, int y, int z, int высота) {
        class_2338.class_2339 p = клетка;
        p.method_10103(x, y, z);
        // No column can start with y - 1 at or below мир.method_31607(), or where
        // мир.method_8477(p) is false.
        if (y - 1 <= мир.method_31607() || !мир.method_8477(p)) {
            return НЕЛЬЗЯ;
        }
        int цена = 0;
        // Scans from the top down: any fluid forbids; an empty cell costs ПОДЛОЖИТЬ unless вредит;
        // a breakable one costs 6 + 8 × method_26214 truncated, e.g. 1.5 gives 18; anything else
        // forbids.
        for (int yy = y + высота - 1; yy >= y; yy--) {
            p.method_10103(x, yy, z);
            class_2680 s = мир.method_8320(p);
            if (!s.method_26227().method_15769()) {
                return НЕЛЬЗЯ;
            }
            if (пусто(мир, p, s)) {
                if (вредит(s)) {
                    return НЕЛЬЗЯ;
                }
                цена += ПОДЛОЖИТЬ;
            } else if (ломается(мир, who, шахта, твоё, p, s)) {
                цена += 6 + (int) (s.method_26214(мир, p) * 8);
            } else {
                return НЕЛЬЗЯ;
            }
        }
        /* Сыпучие блоки над колонкой осыпятся — это дороже. */
        p.method_10103(x, y + высота, z);
        // Up to 12 stacked class_2346 blocks above the column add 18 each, so three add 54.
        for (int i = 0; i < 12
                && мир.method_8320(p).method_26204() instanceof class_2346; i++) {
            цена += 18;
            p.method_10098(class_2350.field_11036);
        }
        /* Пол под колонкой. */
        p.method_10103(x, y - 1, z);
        // A floor holding fluid, being field_10092, or belonging to the own mine forbids the
        // column.
        class_2680 пол = мир.method_8320(p);
        if (!пол.method_26227().method_15769()
                || пол.method_27852(class_2246.field_10092)
                || шахта.своя(p)) {
            return НЕЛЬЗЯ;
        }
        // A floor failing the upward-face check is allowed only if empty, at the cost of placing a
        // block.
        if (!пол.method_26206(мир, p, class_2350.field_11036)) {
            if (!пусто(мир, p, пол)) {
                return НЕЛЬЗЯ;
            }
            цена += ПОДЛОЖИТЬ;
        }
        /* Ни ноги, ни голова не должны оказаться у лавы. */
        for (int yy = y; yy <= y + 1; yy++) {
            p.method_10103(x, yy, z);
            if (жарПосле(мир, жар, p) <= 3) {
                return НЕЛЬЗЯ;
            }
        }
        return цена;
    }

    /**
     * Жар клетки после того, как её прокопают: у пустой — свой,
     * иначе по лучшему пустому соседу, а рядом с лавой — 1.
     */
    static int жарПосле(class_3218 мир, Heat жар, class_2338 клетка) {
        // An empty dry cell returns its own heat. Otherwise it starts at 6: a neighbour with fluid
        // in field_15518 returns 1 at once, else it takes the lowest heat + 1 over empty dry
        // neighbours, e.g. neighbours at 4 and 7 give 5; with no such neighbour it stays 6.
        class_2680 s = мир.method_8320(клетка);
        if (s.method_26227().method_15769() && пусто(мир, клетка, s)) {
            return жар.at(клетка);
        }
        int лучший = 6;
        class_2338.class_2339 сосед = new class_2338.class_2339();
        for (class_2350 d : class_2350.values()) {
            сосед.method_25505(клетка, d);
            class_2680 с = мир.method_8320(сосед);
            if (с.method_26227().method_15767(class_3486.field_15518)) {
                return 1;
            }
            if (с.method_26227().method_15769() && пусто(мир, сосед, с)) {
                лучший = Math.min(лучший, жар.at(сосед) + 1);
            }
        }
        return лучший;
    }

    /** Воздух или блок без формы столкновения. */
    static boolean пусто(class_3218 мир, class_2338 p, class_2680 s) {
        // Empty means air or a block whose collision shape is empty.
        return s.method_26215() || s.method_26220(мир, p).method_1110();
    }

    /**
     * Empty cells holding any of these are refused rather than stood in.
     */
    static boolean вредит(class_2680 s) {
        return s.method_26164(class_3481.field_21952)
                || s.method_27852(class_2246.field_10343)
                || s.method_27852(class_2246.field_16999)
                || s.method_27852(class_2246.field_10606)
                || s.method_27852(class_2246.field_27879);
    }

    /**
     * Defaults свойПол to false, so floor cells of the own mine are never broken.
     */
    static boolean ломается(class_3218 мир, BoryaEntity who, ShaftLayout шахта,
            Placed твоё, class_2338 p, class_2680 s) {
        return ломается(мир, who, шахта, твоё, p, s, false);
    }

    static boolean ломается(class_3218 мир, BoryaEntity who, ShaftLayout шахта,
            Placed твоё, class_2338 p, class_2680 s, boolean свойПол) {
        // Refused when method_26214 is negative, when it is the own mine's floor and свойПол is
        // false, when the player placed it, when it is listed in неКопать, or when Terrain.leaky
        // holds. An ore is broken only if the skill allows it and who has a tool for it; anything
        // else must be natural or one of the listed blocks and tags.
        if (s.method_26214(мир, p) < 0
                || !свойПол && шахта.пол(p)
                || твоё.есть(p) || шахта.неКопать().contains(p)
                || Terrain.leaky(мир, p, s)) {
            return false;
        }
        if (Cave.руда(s) != null) {
            return Кирка.поНавыку(s) && Кирка.естьЧем(who, s);
        }
        return Terrain.natural(s)
                || s.method_26164(class_3481.field_29195)
                || s.method_27852(class_2246.field_27114)
                || s.method_27852(class_2246.field_28049)
                || s.method_27852(class_2246.field_29032)
                || s.method_27852(class_2246.field_27159)
                || s.method_26164(class_3481.field_36265)
                || s.method_27852(class_2246.field_9979)
                || s.method_27852(class_2246.field_10344)
                || s.method_27852(class_2246.field_10445)
                || s.method_27852(class_2246.field_29031)
                || s.method_27852(class_2246.field_33509)
                || s.method_27852(class_2246.field_33508);
    }
}
