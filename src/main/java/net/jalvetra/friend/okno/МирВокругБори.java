/*
 * Floods the blocks around a Боря entity, then sends the client a masked copy of that area. The
 * flood is breadth-first, starts at the entity's feet and eye blocks, passes only through open
 * blocks and stays inside a box of 5×3×5 sections. In the copy, every block that is neither
 * flooded nor touching the flood is replaced by stone, or by сланец below y 0. The entry point is
 * что. It keeps per-recipient state in Послано and runs a full залить when the entity's block
 * changes or ЗАЛИВАТЬ_РАЗ_В ticks pass; otherwise it extends the old flood with долить into
 * sections whose raw snapshot changed. Snapshots from снять are hashed with отпечаток and cached
 * against the flood number, so unchanged sections are neither rebuilt nor resent. The static ВИДНО
 * map shares each entity's latest flood with видноБоре.
 */
package net.jalvetra.friend.okno;

import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2680;
import net.minecraft.class_2804;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2841;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3562;
import net.minecraft.class_4076;
import net.minecraft.class_5321;

/**
 * Мир вокруг Бори: секции 5×3×5 вокруг него заливаются от его ног и глаз
 * через открытые блоки, и клиенту уходят секции, где невидимые блоки
 * заменены камнем (ниже нуля — сланцем).
 */
public final class МирВокругБори {
    public static final int ВОКРУГ = 2;
    public static final int ВВЕРХ_ВНИЗ = 1;

    private МирВокругБори() {}

    /**
     * Per-recipient state, filled in only by что; боря = -1 matches no entity id, so the first
     * call always clears куски and records the entity and world.
     */
    public static final class Послано {
        int боря = -1;
        class_5321<class_1937> мир;
        /** куски окна: позиция → хэш отосланных байтов. */
        final Map<Long, Integer> куски = new HashMap<>();
        /** Последняя заливка, где и когда она сделана, и её номер. */
        Видно видно;
        /**
         * Long.MIN_VALUE is only a placeholder: the first call refloods anyway because видно is
         * still null.
         */
        long видноГде = Long.MIN_VALUE;
        long видноВ = Long.MIN_VALUE;
        /**
         * Grows on every full reflood and on every долить that added blocks, so a cached Снимок
         * with an older number is masked again.
         */
        int видноНомер;
        /** Позиция → отпечаток сырого куска, номер заливки и кусок для
         *  окна. */
        final Map<Long, Снимок> снимки = new HashMap<>();
    }

    /**
     * Both the raw fingerprint and the flood number must match for снятьДляОкна to reuse кусок
     * without rebuilding.
     */
    record Снимок(int сырой, int заливка,
                  ОкноБориМир.Кусок кусок) {
    }

    /** Последняя заливка по номеру сущности Бори. */
    static final Map<Integer, Видно> ВИДНО = new HashMap<>();

    /**
     * Floors the coordinates to a block, so x = -0.5 checks block -1. With no flood stored for
     * this entity id the answer is true. The point is checked as not open, so a solid block
     * touching the flood also counts as seen.
     */
    public static boolean видноБоре(BoryaEntity боря, double x, double y,
                                    double z) {
        Видно в = ВИДНО.get(боря.method_5628());
        return в == null || в.виден(class_3532.method_15357(x),
                class_3532.method_15357(y), class_3532.method_15357(z), false);
    }

    /** Предел долитых блоков за один вызов долить. */
    static final int ДОЛИТЬ_ДО = 32_768;

    /**
     * A box of шир×выс×шир blocks starting at (x0, y0, z0), with one bit per block in залито, set
     * once the flood reaches that block.
     */
    static final class Видно {
        final int x0;
        final int y0;
        final int z0;
        final int шир;
        final int выс;
        final BitSet залито;

        Видно(int x0, int y0, int z0, int шир, int выс) {
            this.x0 = x0;
            this.y0 = y0;
            this.z0 = z0;
            this.шир = шир;
            this.выс = выс;
            this.залито = new BitSet(шир * выс * шир);
        }

        /**
         * Returns -1 outside the box, so every caller checks for a negative index first. Example
         * with шир 80, выс 48: dx 1, dy 2, dz 3 gives (1·48 + 2)·80 + 3 = 4003.
         */
        int где(int x, int y, int z) {
            int dx = x - x0;
            int dy = y - y0;
            int dz = z - z0;
            return dx < 0 || dy < 0 || dz < 0 || dx >= шир || dy >= выс
                    || dz >= шир ? -1 : (dx * выс + dy) * шир + dz;
        }

        boolean залит(int x, int y, int z) {
            int i = где(x, y, z);
            return i >= 0 && залито.get(i);
        }

        /** Виден залитый блок, а не открытый — ещё и рядом с залитым. */
        boolean виден(int x, int y, int z, boolean открыт) {
            // Neighbours outside the box always read as not flooded, so a solid block on the box
            // edge stays hidden even if air lies just beyond the edge.
            if (залит(x, y, z)) return true;
            return !открыт && (залит(x + 1, y, z) || залит(x - 1, y, z)
                    || залит(x, y + 1, z) || залит(x, y - 1, z)
                    || залит(x, y, z + 1) || залит(x, y, z - 1));
        }
    }

    /** Сквозь блок видно: воздух, жидкость или не сплошной блок. */
    static boolean открыт(class_3218 мир, class_2680 что,
                          class_2338 где) {
        // The fluid test makes a solid block that also holds a fluid count as open, so the flood
        // passes through it.
        return что.method_26215() || !что.method_26227().method_15769()
                || !что.method_26216(мир, где);
    }

    /** Заливка в ширину от ног и глаз Бори через открытые блоки по
     *  решетке секций 5×3×5 вокруг него. */
    static Видно залить(class_3218 мир, BoryaEntity боря, int sx,
                        int sy, int sz) {
        // Turns section coordinates into the block coordinates of the box's low corner; sx = 3
        // gives x0 = 16, and the box covers blocks 16 to 95.
        int x0 = (sx - 2) << 4;
        int y0 = (sy - 1) << 4;
        int z0 = (sz - 2) << 4;
        Видно в = new Видно(x0, y0, z0, 5 * 16, 3 * 16);
        /* Секции решетки кэшем. */
        class_2826[] секции = new class_2826[5 * 3 * 5];
        // Caches the 75 sections so the flood reads blocks without a chunk lookup per block.
        // Sections in unloaded chunks or outside the world's section range stay null, and the
        // flood treats them as closed. The index (dx·3 + dy)·5 + dz matches the lookup made inside
        // the loop.
        for (int dx = 0; dx <= 4; dx++) {
            for (int dz = 0; dz <= 4; dz++) {
                class_2818 чанк = мир.method_14178().method_21730(
                        sx - 2 + dx, sz - 2 + dz);
                for (int dy = 0; dy <= 2; dy++) {
                    int y = sy - 1 + dy;
                    if (чанк == null || y < мир.method_32891()
                            || y >= мир.method_31597()) continue;
                    секции[(dx * 3 + dy) * 5 + dz] =
                            чанк.method_38259(чанк.method_31603(y));
                }
            }
        }
        // Each bit is set before its index is queued, so an index enters the queue at most once
        // and the box volume, 80·48·80 = 307 200 entries, is enough.
        int[] очередь = new int[в.шир * в.выс * в.шир];
        int голова = 0;
        int хвост = 0;
        class_2338.class_2339 p = new class_2338.class_2339();
        // The seeds are not tested for openness, so a flood starting inside a solid block still
        // spreads from it. A seed outside the box is dropped, and when feet and eyes share a block
        // the second copy is skipped by the bit test.
        for (class_2338 с : List.of(боря.method_24515(),
                class_2338.method_49638(боря.method_33571()))) {
            int i = в.где(с.method_10263(), с.method_10264(),
                    с.method_10260());
            if (i >= 0 && !в.залито.get(i)) {
                в.залито.set(i);
                очередь[хвост++] = i;
            }
        }
        int[][] стороны = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0},
                {0, 0, 1}, {0, 0, -1}};
        while (голова < хвост) {
            int i = очередь[голова++];
            // Reverses the index layout; i = 4003 gives dz = 4003 % 80 = 3, dy = (4003 / 80) % 48
            // = 2, dx = 4003 / 3840 = 1.
            int dz = i % в.шир;
            int dy = (i / в.шир) % в.выс;
            int dx = i / (в.шир * в.выс);
            for (int[] ст : стороны) {
                int nx = dx + ст[0];
                int ny = dy + ст[1];
                int nz = dz + ст[2];
                if (nx < 0 || ny < 0 || nz < 0 || nx >= в.шир || ny >= в.выс
                        || nz >= в.шир) continue;
                int j = (nx * в.выс + ny) * в.шир + nz;
                if (в.залито.get(j)) continue;
                // nx >> 4 picks the section in the 5×3×5 grid, and nx & 15 picks the block inside
                // it.
                class_2826 секция = секции[((nx >> 4) * 3 + (ny >> 4)) * 5
                        + (nz >> 4)];
                if (секция == null) continue;
                class_2680 что = секция.method_12254(nx & 15, ny & 15, nz & 15);
                // The one mutable position p is reused for every test instead of making a new
                // position per neighbour.
                if (!открыт(мир, что, p.method_10103(x0 + nx, y0 + ny, z0 + nz)))
                    continue;
                в.залито.set(j);
                очередь[хвост++] = j;
            }
        }
        return в;
    }

    /** Доливает заливку в секцию: от её открытых блоков рядом с залитыми,
     *  пока долито меньше ДОЛИТЬ_ДО. */
    static boolean долить(class_3218 мир, Видно в, class_4076 sp) {
        // Blocks are read through состояние, which fills q, while p is the position passed to
        // открыт; keeping them apart lets both be set freely.
        class_2338.class_2339 p = new class_2338.class_2339();
        class_2338.class_2339 q = new class_2338.class_2339();
        ArrayDeque<int[]> очередь = new ArrayDeque<>();
        int долито = 0;
        // Only not-flooded open blocks in this section that touch a flooded neighbour become
        // seeds, so a change inside a sealed-off area adds nothing.
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    int bx = sp.method_19527() + x;
                    int by = sp.method_19528() + y;
                    int bz = sp.method_19529() + z;
                    int i = в.где(bx, by, bz);
                    if (i < 0 || в.залито.get(i) || !уЗалитого(в, bx, by, bz))
                        continue;
                    class_2680 что = состояние(мир, q, bx, by, bz);
                    if (что == null || !открыт(мир, что,
                            p.method_10103(bx, by, bz))) continue;
                    в.залито.set(i);
                    очередь.add(new int[]{bx, by, bz});
                    долито++;
                }
            }
        }
        int[][] стороны = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0},
                {0, 0, 1}, {0, 0, -1}};
        // The cap counts the seeds too. Blocks still in the queue when the cap is reached stay
        // flooded but their neighbours are not checked. Bits are never cleared here, so a block
        // that has turned solid stays flooded until the next full reflood. Spreading is limited
        // only by the box, not by the section.
        while (!очередь.isEmpty() && долито < ДОЛИТЬ_ДО) {
            int[] к = очередь.poll();
            for (int[] ст : стороны) {
                int nx = к[0] + ст[0];
                int ny = к[1] + ст[1];
                int nz = к[2] + ст[2];
                int j = в.где(nx, ny, nz);
                if (j < 0 || в.залито.get(j)) continue;
                class_2680 что = состояние(мир, q, nx, ny, nz);
                if (что == null || !открыт(мир, что,
                        p.method_10103(nx, ny, nz))) continue;
                в.залито.set(j);
                очередь.add(new int[]{nx, ny, nz});
                долито++;
            }
        }
        // True whenever at least one bit was set; что then bumps видноНомер so masked snapshots
        // are rebuilt.
        return долито > 0;
    }

    private static boolean уЗалитого(Видно в, int x, int y, int z) {
        return в.залит(x + 1, y, z) || в.залит(x - 1, y, z)
                || в.залит(x, y + 1, z) || в.залит(x, y - 1, z)
                || в.залит(x, y, z + 1) || в.залит(x, y, z - 1);
    }

    /**
     * Reads straight from the world rather than from a section cache. It returns null below or
     * above the height bounds or when the chunk is not loaded, and callers treat null as closed.
     */
    private static class_2680 состояние(class_3218 мир,
                                        class_2338.class_2339 q, int x,
                                        int y, int z) {
        if (y < мир.method_31607() || y >= мир.method_31600()) return null;
        class_2818 чанк = мир.method_14178().method_21730(x >> 4, z >> 4);
        return чанк == null ? null : чанк.method_8320(q.method_10103(x, y, z));
    }

    /** Копия секции, где невидимые блоки заменены камнем (ниже нуля —
     *  сланцем); если менять нечего — та же секция. */
    static class_2826 скрыть(class_3218 мир, class_2826 было,
                             class_4076 sp, Видно в) {
        // The copy is made only at the first block that has to change. If nothing changes, the
        // same instance is returned, and снятьДляОкна relies on that identity.
        class_2826 стало = null;
        class_2338.class_2339 p = new class_2338.class_2339();
        class_2680 камень = class_2246.field_10340.method_9564();
        class_2680 сланец = class_2246.field_28888.method_9564();
        for (int y = 0; y < 16; y++) {
            int by = sp.method_19528() + y;
            // The replacement is chosen per layer: a layer whose block y is below 0 gets сланец,
            // the rest get камень.
            class_2680 вместо = by < 0 ? сланец : камень;
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    class_2680 что = было.method_12254(x, y, z);
                    int bx = sp.method_19527() + x;
                    int bz = sp.method_19529() + z;
                    // A block that already equals the replacement is skipped, so a section made
                    // wholly of that block is never copied.
                    if (что == вместо) continue;
                    // An open block is kept only if it is flooded; a closed block is also kept
                    // when one of its faces touches a flooded block.
                    if (в.виден(bx, by, bz,
                            открыт(мир, что,
                                    p.method_10103(bx, by, bz)))) continue;
                    // The palette is copied with своя so that writes to стало do not go through
                    // the container of было.
                    if (стало == null) стало = new class_2826(
                            своя(было.method_12265()), было.method_38294());
                    стало.method_12256(x, y, z, вместо, false);
                }
            }
        }
        if (стало == null) return было;
        /* Пересчитать счетчики секции. */
        стало.method_12253();
        return стало;
    }

    /** Своя копия палитры блоков через её запись в буфер. */
    private static class_2841<class_2680> своя(class_2841<class_2680> было) {
        // Copies by writing the container into a buffer sized by method_12327 and reading it back
        // into the fresh container from method_44350.
        class_2540 buf = new class_2540(Unpooled.buffer(было.method_12327()));
        было.method_12325(buf);
        class_2841<class_2680> стало = было.method_44350();
        стало.method_12326(buf);
        return стало;
    }

    /** Что послать клиенту: изменившиеся секции окна и ушедшие из него
     *  позиции; null — нечего. */
    public static ОкноБориМир что(
            Послано было, BoryaEntity боря) {
        // Works only for the world type matched here; in any other world there is nothing to send
        // and the result is null.
        if (!(боря.method_37908() instanceof class_3218 мир)) return null;
        if (было.боря != боря.method_5628()
                || было.мир != мир.method_27983()) {
            было.куски.clear();
            было.боря = боря.method_5628();
            было.мир = мир.method_27983();
        }
        // Converts the entity's block coordinates into section coordinates for the window's
        // centre.
        int sx = class_4076.method_18675(боря.method_31477());
        int sy = class_4076.method_18675(боря.method_31478());
        int sz = class_4076.method_18675(боря.method_31479());
        /* Перезаливать, если Боря сдвинулся или прошло ЗАЛИВАТЬ_РАЗ_В
         * тиков. */
        long сейчас = мир.method_8510();
        long стоит = боря.method_24515().method_10063();
        // Refloods when there is no flood yet, when the entity's block changed, or after
        // ЗАЛИВАТЬ_РАЗ_В ticks: with видноВ = 100, tick 119 keeps the flood and tick 120 refloods.
        // A clock that has gone back below видноВ also forces a reflood.
        boolean залил = было.видно == null || было.видноГде != стоит
                || сейчас - было.видноВ >= ЗАЛИВАТЬ_РАЗ_В
                || сейчас < было.видноВ;
        if (залил) {
            было.видно = залить(мир, боря, sx, sy, sz);
            было.видноГде = стоит;
            было.видноВ = сейчас;
            было.видноНомер++;
            // Publishes the fresh flood so видноБоре sees it.
            ВИДНО.put(боря.method_5628(), было.видно);
        }
        /* Сырые снимки секций; в изменившиеся доливаем заливку. */
        Map<Long, ОкноБориМир.Кусок> сырые = new HashMap<>();
        boolean долил = false;
        // First pass: takes raw snapshots and, when there was no reflood, calls долить for each
        // section whose raw fingerprint differs from the cached one. The call sits on the right of
        // |=, so it runs for every changed section even after an earlier one returned true.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                class_2818 чанк = мир.method_14178()
                        .method_21730(sx + dx, sz + dz);
                if (чанк == null) continue;
                for (int dy = -1; dy <= 1; dy++) {
                    int y = sy + dy;
                    if (y < мир.method_32891() || y >= мир.method_31597())
                        continue;
                    long где = class_4076.method_18685(sx + dx, y, sz + dz);
                    class_2826 секция = чанк.method_38259(чанк.method_31603(y));
                    ОкноБориМир.Кусок как = снять(мир, где, секция);
                    сырые.put(где, как);
                    Снимок прежний = было.снимки.get(где);
                    if (!залил && было.видно != null && прежний != null
                            && прежний.сырой() != отпечаток(как))
                        долил |= долить(мир, было.видно,
                                class_4076.method_18677(где));
                }
            }
        }
        /* Шлем изменившиеся секции, пока вес не выше ПРЕДЕЛ. */
        if (долил) было.видноНомер++;
        // The second pass masks each section, skips it if its hash matches what was last sent, and
        // otherwise adds it while the total weight allows.
        Set<Long> нужны = new HashSet<>();
        List<ОкноБориМир.Кусок> куски = new ArrayList<>();
        int размер = 0;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                class_2818 чанк = мир.method_14178()
                        .method_21730(sx + dx, sz + dz);
                if (чанк == null) continue;
                for (int dy = -1; dy <= 1; dy++) {
                    int y = sy + dy;
                    if (y < мир.method_32891() || y >= мир.method_31597())
                        continue;
                    long где = class_4076.method_18685(sx + dx, y, sz + dz);
                    нужны.add(где);
                    // Passes the raw snapshot from the first pass so the section is not serialized
                    // a second time.
                    ОкноБориМир.Кусок к = снятьДляОкна(мир, чанк, где, было,
                            сырые.get(Long.valueOf(где)));
                    int отпечаток = отпечаток(к);
                    Integer прежний = было.куски.get(где);
                    if (прежний != null && прежний == отпечаток)
                        continue;
                    // Weight is the three byte arrays plus 16. The first changed section is always
                    // taken, even if it is heavier than ПРЕДЕЛ. A skipped section is not written
                    // to куски, so it is retried on the next call, and later lighter sections can
                    // still fit: with размер at 690 000, a section of weight 20 000 is skipped.
                    int вес = к.блоки().length + к.небо().length
                            + к.свет().length + 16;
                    if (!куски.isEmpty()
                            && размер + вес > МирВокругБори.ПРЕДЕЛ)
                        continue;
                    куски.add(к);
                    размер += вес;
                    было.куски.put(где, отпечаток);
                }
            }
        }
        // Positions sent before but now outside the window are forgotten in both maps and listed
        // for the client to drop.
        long[] забыто = было.куски.keySet().stream()
                .filter(п -> !нужны.contains(п)).mapToLong(l -> l).toArray();
        for (long пос : забыто) {
            было.куски.remove(пос);
            было.снимки.remove(пос);
        }
        // Null only when there is no changed section and no dropped position.
        return куски.isEmpty() && забыто.length == 0 ? null :
                new ОкноБориМир(
                боря.method_5628(), куски, забыто);
    }

    /**
     * The same as the full overload, with no raw snapshot taken in advance.
     */
    static ОкноБориМир.Кусок снятьДляОкна(class_3218 мир,
                                          class_2818 чанк,
                                          long где,
                                          Послано было) {
        return снятьДляОкна(мир, чанк, где, было, null);
    }

    /** Секция для окна со скрытым невидимым, из кэша, пока не изменились
     *  ни сырой отпечаток, ни номер заливки. {@code уже} — уже снятый
     *  сырой кусок или null. */
    static ОкноБориМир.Кусок снятьДляОкна(class_3218 мир,
                                          class_2818 чанк,
                                          long где,
                                          Послано было,
                                          ОкноБориМир.Кусок уже) {
        class_2826 секция = чанк.method_38259(
                чанк.method_31603(class_4076.method_18689(где)));
        ОкноБориМир.Кусок как = уже != null ? уже
                : снять(мир, где, секция);
        int сырой = отпечаток(как);
        Снимок прежний = было.снимки.get(где);
        // The cache is reused only when the raw data and the flood number are both unchanged.
        if (прежний != null && прежний.сырой() == сырой
                && прежний.заливка() == было.видноНомер)
            return прежний.кусок();
        // Without a flood there is nothing to mask, and the raw section goes out as it is.
        class_2826 скрытый = было.видно == null ? секция : скрыть(
                мир, секция, class_4076.method_18677(где), было.видно);
        // Identity shows that скрыть changed nothing, so the raw snapshot is reused instead of
        // serializing again.
        ОкноБориМир.Кусок вОкно = скрытый == секция ? как
                : снять(мир, где, скрытый);
        // The cache stores the fingerprint of the raw snapshot, not the masked one, because that
        // is what the next call compares against.
        было.снимки.put(где, new Снимок(сырой,
                было.видноНомер, вОкно));
        return вОкно;
    }

    /** Снимок секции: байты блоков, свет неба и свет блоков. */
    public static ОкноБориМир.Кусок снять(class_3218 мир,
            class_2818 чанк, long где) {
        return снять(мир, где, чанк.method_38259(чанк.method_31603(
                class_4076.method_18689(где))));
    }

    static ОкноБориМир.Кусок снять(class_3218 мир, long где,
                                   class_2826 секция) {
        // Serializes the section into a buffer sized by method_12260 and copies every readable
        // byte out as the block data.
        class_2540 buf = new class_2540(Unpooled.buffer(
                секция.method_12260()));
        секция.method_12257(buf);
        byte[] блоки = new byte[buf.readableBytes()];
        buf.method_52979(блоки);
        class_4076 sp = class_4076.method_18677(где);
        return new ОкноБориМир.Кусок(где, блоки,
                свет(мир, class_1944.field_9284, sp),
                свет(мир, class_1944.field_9282, sp));
    }

    /** Свет секции по слою; однородный — одним байтом. */
    static byte[] свет(class_3218 мир, class_1944 слой, class_4076 sp) {
        class_3562 слушатель = мир.method_22336()
                .method_15562(слой);
        class_2804 данные = слушатель
                .method_15544(sp);
        byte[] байты;
        if (данные != null) {
            // When method_51380 holds, the value at (0, 0, 0) is sent as a single byte.
            if (данные.method_51380())
                return new byte[]{(byte) данные.method_12139(0, 0, 0)};
            байты = данные.method_12144().method_12137();
        } else {
            /* Данных нет: свет блоков — ноль, небо берем по нижнему слою
             * секции на все высоты. */
            if (слой == class_1944.field_9282)
                return new byte[]{0b0000_0000};
            // 4096 nibbles packed two per byte. Each column is sampled at the section's bottom y
            // and that value is copied to all 16 heights.
            байты = new byte[16 * 8 * 16];
            class_2338.class_2339 p = new class_2338.class_2339();
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    int v = слушатель.method_15543(p.method_10103(
                            sp.method_19527() + x,
                            sp.method_19528(),
                            sp.method_19529() + z));
                    for (int y = 0; y < 16; y++)
                        положить(байты, x, y, z, v);
                }
            }
        }
        // Compresses to one byte only if the first byte's two nibbles match and every byte equals
        // the first; an array of all 0xFF becomes {15}. A first byte of 0x0F returns the full
        // array.
        byte первый = байты[0];
        if ((первый & 15) != ((первый >> 4) & 15)) return байты;
        for (byte b : байты) if (b != первый) return байты;
        return new byte[]{(byte) (первый & 15)};
    }

    /** Ниббл блока y<<8|z<<4|x, четные — в младший. */
    static void положить(byte[] байты, int x, int y, int z, int v) {
        // Example: x 3, y 1, z 2 gives i = 256 + 32 + 3 = 291, so byte 145, and odd i puts the
        // value in the high nibble (shift 4).
        int i = y << 8 | z << 4 | x;
        int сдвиг = (i & 1) << 2;
        байты[i >> 1] = (byte) ((байты[i >> 1] & ~(15 << сдвиг))
                | (v & 15) << сдвиг);
    }

    static int отпечаток(ОкноБориМир.Кусок к) {
        // Mixes the three array hashes with the factor 31; sections that hash alike are treated as
        // unchanged and are not resent.
        return (Arrays.hashCode(к.блоки()) * 31 + Arrays.hashCode(
                к.небо())) * 31 + Arrays.hashCode(к.свет());
    }

    /** Предел веса кусков в одном ответе; первый кусок идет всегда. */
    static final int ПРЕДЕЛ = 700_000;
    /** Как часто перезаливать, в тиках. */
    static final long ЗАЛИВАТЬ_РАЗ_В = 20;
}
