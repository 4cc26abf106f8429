/*
 * Decides what a creature can perceive around it. Line-of-sight checks walk a ray from cell to
 * cell through the world, pass over see-through blocks, and stop at the first block whose shape
 * the ray actually crosses. The cone and front-half tests filter by direction before any ray is
 * cast. Two chunk scans read chunk sections directly and skip sections that hold nothing of
 * interest: one gathers notable blocks by kind into bounded random samples, and the other gathers
 * nearby creatures and curious blocks up to a cap. All members are static, and no state carries
 * over between calls.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1429;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2304;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2354;
import net.minecraft.class_2363;
import net.minecraft.class_238;
import net.minecraft.class_2389;
import net.minecraft.class_243;
import net.minecraft.class_2544;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2756;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3481;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4076;
import net.minecraft.class_4739;
import net.minecraft.class_5819;
import net.minecraft.class_8810;
import net.minecraft.class_8923;

/**
 * Что вокруг и что на что смотрит. Зрение идёт по ray trace мира: блок
 * заслоняет, если луч попадает в его форму.
 */
public final class Sights {
    private Sights() {
    }

    /**
     * A found thing is either a block cell with a null animal or, as around builds it, a creature
     * with a null cell. Each accessor checks animal first, so a creature's current position always
     * takes precedence over any stored cell.
     */
    record Thing(String what, class_2338 cell, class_1297 animal) {
        class_243 point() {
            return animal != null ? animal.method_33571() : class_243.method_24953(cell);
        }

        class_2338 where() {
            return animal != null ? animal.method_24515() : cell;
        }

        Object key() {
            // The identity is the creature's id or the cell itself, so a creature keeps the same
            // key while it moves.
            return animal != null ? animal.method_5667() : cell;
        }

        /**
         * Block things always count as still present. A creature counts only while it is alive,
         * not removed, and no farther than reach from who.
         */
        boolean still(class_1297 who, double reach) {
            return animal == null || animal.method_5805() && !animal.method_31481() && animal.method_5739(who) <= reach;
        }
    }

    // Больше стольких находок around не собирает.
    private static final int LIMIT = 256;
    // Половина угла поля зрения, в градусах.
    static final double ПОЛЕ = 60;
    // Как далеко смотрим, проверяя, открыто ли небо.
    private static final double НЕБО_ДАЛЬ = 96;
    // Светимость, с которой блок приметен как свет.
    private static final int ЯРКО = 10;
    // Сколько примет каждого вида держим в выборке.
    private static final int ПРИМЕТ_ВИДА = 12;

    /**
     * Живое, о котором можно сказать: животное или знакомое, не угроза и не
     * пугает.
     */
    static boolean живое(class_1297 кто) {
        return кто.method_5805() && (кто instanceof class_1429 || Lines.знаем(кто))
                && !Threat.угроза(кто) && !Lines.боится(кто);
    }

    /** Видны ли глаза {@code кого} из глаз {@code я}. */
    static boolean видно(class_1297 я, class_1297 кого) {
        // Casts the ray from the viewer's own eyes to the other's eyes with no direction check, so
        // a creature that is looking away still passes.
        return видно(я, я.method_33571(), кого);
    }

    /** Видит ли тебя {@code я} сейчас. */
    public static boolean видитТебя(class_1297 я, class_1297 ты) {
        return видно(я, ты);
    }

    /** Клетка рядом с {@code ты}, откуда видно его глаза. */
    static class_2338 откудаВидно(BoryaEntity я, class_1297 ты) {
        // Spots.near searches around the target's cell and keeps only the candidates for which
        // видноОттуда reports the target's eyes visible. The numeric spans are passed through
        // unchanged.
        return Spots.near(я.method_37908(), Spots.of(я.method_37908()),
                ты.method_24515(), 2, 4, 4, 3,
                я.method_24515(), я.method_17682(),
                место -> видноОттуда(я, место, ты));
    }

    /**
     * Лежит ли {@code точка} в конусе взгляда {@code я}: не дальше
     * {@link #ПОЛЕ} градусов от направления взгляда.
     */
    public static boolean передГлазами(class_1297 я, class_243 точка) {
        // Builds the vector from the eyes to the point, so its length is the distance being
        // compared against the cone.
        class_243 до = точка.method_1020(я.method_33571());
        double длина = до.method_1033();
        // A point within 0.01 of the eyes has no usable direction, so it counts as in view.
        if (длина < 0.01) return true;
        // The dot product with the look vector, divided by the distance, gives the cosine of the
        // angle, which is compared with cos 60° = 0.5. A point 45° off axis has cosine ≈ 0.707 and
        // passes; one at 70° has ≈ 0.34 and fails.
        return я.method_5828(1).method_1026(до) / длина
                >= Math.cos(Math.toRadians(ПОЛЕ));
    }

    /** Берёт ли {@code кого} глазами {@code я} — и взгляд, и преграда. */
    static boolean видит(class_1297 я, class_1297 кого) {
        // The cone is tested on the box centre, but occlusion is tested on the eyes. A target
        // whose centre is in view but whose eyes are walled off therefore fails.
        return передГлазами(я, кого.method_5829().method_1005())
                && видно(я, кого);
    }

    /**
     * Видит ли {@code я} хоть одну точку тела {@code кого}, лежащую перед
     * глазами.
     */
    static boolean видитЧасть(class_1297 я, class_1297 кого) {
        // Creatures in different worlds are never seen, and this is settled before any ray is
        // cast.
        if (кого.method_37908() != я.method_37908()) return false;
        class_243 глаза = я.method_33571();
        // Tries the ten body points in order and returns on the first one that is both in the cone
        // and unobstructed.
        for (class_243 точка : точки(кого.method_5829()))
            if (передГлазами(я, точка) && видноТочку(я, глаза, точка)) return true;
        return false;
    }

    /** {@link #видитЧасть} без проверки поля зрения. */
    static boolean видноЧасть(class_1297 я, class_1297 кого) {
        if (кого.method_37908() != я.method_37908()) return false;
        class_243 глаза = я.method_33571();
        // Same ten points as видитЧасть, but each one only has to be unobstructed; direction does
        // not matter.
        for (class_243 точка : точки(кого.method_5829()))
            if (видноТочку(я, глаза, точка)) return true;
        return false;
    }

    /**
     * Видна ли часть {@code кого} в передней половине по повороту головы
     * {@code я} — без конуса {@link #передГлазами}.
     */
    static boolean видитЧастьСпереди(class_1297 я, class_1297 кого) {
        if (кого.method_37908() != я.method_37908()) return false;
        class_243 глаза = я.method_33571();
        // Turns the head yaw into a horizontal facing: yaw 0 gives (0, 1), which is +Z, and yaw 90
        // gives (-1, 0). Pitch is ignored, so "in front" means within 90° of the facing on the
        // horizontal plane.
        double смотритX = -Math.sin(Math.toRadians(я.method_5791()));
        double смотритZ = Math.cos(Math.toRadians(я.method_5791()));
        for (class_243 точка : точки(кого.method_5829())) {
            double dx = точка.field_1352 - глаза.field_1352;
            double dz = точка.field_1350 - глаза.field_1350;
            // A point almost straight above or below the eyes (horizontal distance under 0.01)
            // counts as in front, because its horizontal direction is undefined.
            boolean спереди = dx * dx + dz * dz < 1.0e-4
                    || смотритX * dx + смотритZ * dz >= 0;
            if (спереди && видноТочку(я, глаза, точка)) return true;
        }
        return false;
    }

    /**
     * Produces ten sample points: the box centre, the top directly above it, and the eight corners
     * of the slightly shrunk box внутри. The corners therefore sit just inside the body rather
     * than on its surface.
     */
    private static List<class_243> точки(class_238 коробка) {
        class_238 внутри = коробка.method_1011(0.1);
        class_243 середина = коробка.method_1005();
        List<class_243> точки = new ArrayList<>();
        точки.add(середина);
        // Верх над серединой.
        точки.add(new class_243(середина.field_1352, внутри.field_1325,
                середина.field_1350));
        for (double x : new double[]{внутри.field_1323, внутри.field_1320}) {
            for (double y : new double[]{внутри.field_1322, внутри.field_1325}) {
                for (double z : new double[]{внутри.field_1321,
                        внутри.field_1324}) {
                    точки.add(new class_243(x, y, z));
                }
            }
        }
        return точки;
    }

    /** Видит ли {@code я} точку: она в поле зрения и её клетка не заслонена. */
    static boolean видитТочку(class_1297 я, class_243 точка) {
        // Occlusion is checked against the centre of the cell containing the point. For example,
        // (3.7, 64.2, -1.1) falls in cell (3, 64, -2) and is tested at (3.5, 64.5, -1.5).
        return передГлазами(я, точка)
                && видноКлетку(я, class_2338.method_49638(точка));
    }

    /** Были бы видны глаза {@code кого}, если бы {@code я} стоял в {@code стоять}. */
    static boolean видноОттуда(class_1297 я, class_2338 стоять, class_1297 кого) {
        // Puts hypothetical eyes at the middle of the cell, raised by the viewer's eye height. For
        // cell (10, 64, -3) and eye height 1.62, that gives (10.5, 65.62, -2.5).
        return видно(я, new class_243(стоять.method_10263() + 0.5,
                стоять.method_10264() + я.method_5751(),
                стоять.method_10260() + 0.5), кого);
    }

    private static boolean видно(class_1297 я, class_243 от,
                                 class_1297 кого) {
        // Different worlds fail at once; otherwise the ray runs from the given point to the
        // target's eyes.
        if (кого.method_37908() != я.method_37908()) return false;
        return видноТочку(я, от, кого.method_33571());
    }

    /**
     * Не заслонён ли блоками луч от {@code от} до {@code до}; сквозные блоки
     * не мешают. Дальше 128 блоков не видно.
     */
    static boolean видноТочку(class_1297 я, class_243 от, class_243 до) {
        // Compares squared distances (128² = 16384) to avoid a square root. Longer rays are never
        // walked.
        if (от.method_1025(до) > 128 * 128) return false;
        class_1937 мир = я.method_37908();
        // The walk calls the lambda for each cell along the segment. Returning null moves on to
        // the next cell, a non-null value ends the walk with that value, and the last function
        // supplies the result when the segment ends without a stop.
        Boolean заслонило = class_1922.method_17744(от, до,
                class_3726.method_16195(я),
                (тело, клетка) -> {
                    class_2680 блок = мир.method_8320(клетка);
                    // See-through blocks return null, so the walk continues past them as if they
                    // were air.
                    if (сквозной(блок)) return null;
                    // A cell blocks only if the segment crosses the block's actual shape there. A
                    // segment that passes through the empty half of a partial block goes on.
                    return блок.method_26202(мир, клетка, тело)
                            .method_1092(от, до, клетка) != null
                            ? Boolean.TRUE : null;
                },
                тело -> Boolean.FALSE);
        // A hit yields TRUE and reaching the end yields FALSE, so the boxed result is never null
        // and the negation is the visibility.
        return !заслонило;
    }

    /** Виден ли свод неба по {@code куда} — нет, если над головой потолок. */
    static boolean небоВидно(class_1297 я, class_243 куда) {
        // Looks 96 blocks along the direction; anything beyond that counts as open sky.
        return открыто(я, куда, НЕБО_ДАЛЬ);
    }

    /** Чисто ли по {@code куда} на {@code даль} — до стены или до неба. */
    static boolean открыто(class_1297 я, class_243 куда, double даль) {
        class_1937 мир = я.method_37908();
        class_243 от = я.method_33571();
        // The direction is normalised before being scaled, so куда may have any non-zero length.
        class_243 до = от.method_1019(куда.method_1029().method_1021(даль));
        int верх = мир.method_31600();
        Boolean заслонило = class_1922.method_17744(от, до,
                class_3726.method_16195(я),
                (тело, клетка) -> {
                    // A cell at or above the world's height limit, or one where method_8477 fails,
                    // ends the walk as clear. Rays that leave the top of the world or enter
                    // unavailable ground therefore count as open.
                    if (клетка.method_10264() >= верх
                            || !мир.method_8477(клетка)) return Boolean.FALSE;
                    class_2680 блок = мир.method_8320(клетка);
                    if (сквозной(блок)) return null;
                    return блок.method_26202(мир, клетка, тело)
                            .method_1092(от, до, клетка) != null
                            ? Boolean.TRUE : null;
                },
                тело -> Boolean.FALSE);
        return !заслонило;
    }

    /**
     * Сколько метров по {@code куда} до непробиваемого блока — или
     * {@code даль}, если ничего не заслоняет.
     */
    static double открытоНа(class_1297 я, class_243 куда, double даль) {
        class_1937 мир = я.method_37908();
        class_243 от = я.method_33571();
        class_243 до = от.method_1019(куда.method_1029().method_1021(даль));
        int верх = мир.method_31600();
        // Same walk as открыто, but it yields a distance: the distance to the hit on a blocking
        // shape, or даль on a miss or when the ray leaves the top of the world.
        return class_1922.method_17744(от, до, class_3726.method_16195(я),
                (тело, клетка) -> {
                    if (клетка.method_10264() >= верх
                            || !мир.method_8477(клетка)) return даль;
                    class_2680 блок = мир.method_8320(клетка);
                    if (сквозной(блок)) return null;
                    class_3965 попал = блок.method_26202(мир, клетка, тело)
                            .method_1092(от, до, клетка);
                    // Measures from the eyes to the exact hit point. A wall face 3.5 blocks ahead
                    // gives 3.5, not the distance to the wall cell's centre.
                    return попал != null
                            ? попал.method_17784().method_1022(от) : null;
                },
                тело -> даль);
    }

    static boolean видноКлетку(class_1297 я, class_2338 где) {
        // Tests only the cell's centre; видноВКлетке tries six points when a single one is too
        // strict.
        return видноДоКлетки(я, где, class_243.method_24953(где));
    }

    /**
     * Видна ли хоть одна точка клетки {@code где}: центр, верх и четыре края.
     */
    public static boolean видноВКлетке(class_1297 я, class_2338 где) {
        class_243 с = class_243.method_24953(где);
        // The centre, a point 0.45 above it, and four points pushed 0.45 toward each side at
        // height +0.2. Any one unobstructed ray is enough.
        class_243[] точки = {с,
                с.method_1031(0, 0.45, 0),
                с.method_1031(0.45, 0.2, 0), с.method_1031(-0.45, 0.2, 0),
                с.method_1031(0, 0.2, 0.45), с.method_1031(0, 0.2, -0.45)};
        for (class_243 точка : точки)
            if (видноДоКлетки(я, где, точка)) return true;
        return false;
    }

    private static boolean видноДоКлетки(class_1297 я, class_2338 где,
                                          class_243 до) {
        class_1937 мир = я.method_37908();
        class_243 от = я.method_33571();
        // Cells farther than 48 blocks (2304 squared) are never visible, a shorter range than the
        // 128 used for creatures.
        if (от.method_1025(до) > 48 * 48) return false;
        Boolean заслонило = class_1922.method_17744(от, до,
                class_3726.method_16195(я),
                (тело, клетка) -> {
                    // сама клетка цели не заслоняет
                    if (клетка.equals(где)) return Boolean.FALSE;
                    class_2680 блок = мир.method_8320(клетка);
                    if (сквозной(блок)) return null;
                    return блок.method_26202(мир, клетка, тело)
                            .method_1092(от, до, клетка) != null
                            ? Boolean.TRUE : null;
                },
                тело -> Boolean.FALSE);
        return !заслонило;
    }

    /** Вид приметы и как о ней сказать. */
    enum Sign {
        /**
         * Each kind carries the phrase used to speak of it.
         */
        СВЕТ("на свет"),
        ЦВЕТОК("на цветок"),
        РУДА("на руду"),
        ВЕЩЬ("на вещь"),
        ЛИСТВА("на листву"),
        ВОДА("на воду");

        final String словами;

        Sign(String словами) {
            this.словами = словами;
        }
    }

    record SignAt(Sign вид, class_2338 где) {
    }

    /** Вид приметы блока или {@code null}, если он неприметен. */
    static Sign примета(class_2680 state) {
        // Checks run in this order and the first match wins. A leaf block that also glows counts
        // as ЛИСТВА, and a block with light level 10 or more that is also an ore counts as СВЕТ.
        if (state.method_26164(class_3481.field_15503)) return Sign.ЛИСТВА;
        if (state.method_27852(class_2246.field_10382)) return Sign.ВОДА;
        if (state.method_26213() >= ЯРКО) return Sign.СВЕТ;
        if (state.method_26164(class_3481.field_15480)
                || state.method_26164(class_3481.field_20338)
                || state.method_27852(class_2246.field_10559)
                || state.method_27852(class_2246.field_10251)) {
            return Sign.ЦВЕТОК;
        }
        if (руда(state)) return Sign.РУДА;
        // Anything not caught by the earlier checks can still be ВЕЩЬ if curious accepts it;
        // otherwise it is not notable.
        return curious(state) ? Sign.ВЕЩЬ : null;
    }

    /** Руда ли блок. */
    private static boolean руда(class_2680 state) {
        // An ore is any block in one of these tags, or one of the two single blocks checked at the
        // end.
        return state.method_26164(class_3481.field_29193)
                || state.method_26164(class_3481.field_28988)
                || state.method_26164(class_3481.field_29195)
                || state.method_26164(class_3481.field_23062)
                || state.method_26164(class_3481.field_28990)
                || state.method_26164(class_3481.field_28991)
                || state.method_26164(class_3481.field_28989)
                || state.method_26164(class_3481.field_29194)
                || state.method_27852(class_2246.field_10213)
                || state.method_27852(class_2246.field_22109);
    }

    /**
     * Приметные блоки вокруг {@code who}, по виду.
     *
     * <p>Считаем все, но каждому виду держим не больше {@link #ПРИМЕТ_ВИДА};
     * при избытке выборка случайная.
     */
    static List<SignAt> приметное(class_1937 level, class_1297 who, int radius,
                                  int height, class_5819 жребий) {
        // Keeps one sample list and one running count per kind, indexed by ordinal. The count
        // includes every block found, not just the sampled ones.
        Sign[] все = Sign.values();
        List<List<SignAt>> по = new ArrayList<>();
        int[] всего = new int[все.length];
        for (int i = 0; i < все.length; i++) по.add(new ArrayList<>());
        class_2338 centre = who.method_24515();
        int minX = centre.method_10263() - radius;
        int maxX = centre.method_10263() + radius;
        int minZ = centre.method_10260() - radius;
        int maxZ = centre.method_10260() + radius;
        // The vertical range is clamped to the world's bottom and top so that no section outside
        // the world is asked for.
        int minY = Math.max(level.method_31607(), centre.method_10264() - height);
        int maxY = Math.min(level.method_31600() - 1,
                centre.method_10264() + height);
        // Block coordinates are shifted down by 4 to get chunk coordinates, and the shift rounds
        // negative values down. With radius 8 around x = 20, the range 12..28 covers chunks 0 and
        // 1.
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                class_2818 chunk = level.method_8398()
                        .method_21730(cx, cz);
                // A chunk that comes back null is skipped, and its blocks are neither counted nor
                // sampled.
                if (chunk == null) continue;
                for (int sy = minY >> 4; sy <= maxY >> 4; sy++) {
                    int index = chunk.method_31603(sy);
                    // Section Y values that fall outside the chunk's section array are skipped.
                    if (index < 0 || index >= chunk.method_12006().length)
                        continue;
                    class_2826 section = chunk.method_38259(index);
                    // Empty sections, and sections whose palette has no notable state, are passed
                    // over without visiting their 4096 cells.
                    if (section.method_38292()
                            || !section.method_19523(state -> примета(state) != null))
                        continue;
                    // Clamps the section's 16-block span to the search box. For chunk 0 in the
                    // example that is 12..15, and for chunk 1 it is 16..28.
                    int x0 = Math.max(minX, class_4076.method_18688(cx));
                    int x1 = Math.min(maxX, class_4076.method_18688(cx) + 15);
                    int y0 = Math.max(minY, class_4076.method_18688(sy));
                    int y1 = Math.min(maxY, class_4076.method_18688(sy) + 15);
                    int z0 = Math.max(minZ, class_4076.method_18688(cz));
                    int z1 = Math.min(maxZ, class_4076.method_18688(cz) + 15);
                    for (int y = y0; y <= y1; y++) {
                        for (int x = x0; x <= x1; x++) {
                            for (int z = z0; z <= z1; z++) {
                                Sign вид = примета(section.method_12254(
                                        x & 15, y & 15, z & 15));
                                if (вид == null) continue;
                                int i = вид.ordinal();
                                List<SignAt> взяли = по.get(i);
                                SignAt это = new SignAt(вид,
                                        new class_2338(x, y, z));
                                всего[i]++;
                                // The first ПРИМЕТ_ВИДА finds of a kind are always kept.
                                if (взяли.size() < ПРИМЕТ_ВИДА) взяли.add(это);
                                else {
                                    // n-я примета вида попадает в выборку
                                    // с шансом ПРИМЕТ_ВИДА/n.
                                    int куда = жребий.method_43048(всего[i]);
                                    // The slot to replace is chosen uniformly, so after n finds
                                    // each of them remains with chance 12/n. For example, the 13th
                                    // find draws a number in 0..12 and enters unless it draws 12.
                                    if (куда < ПРИМЕТ_ВИДА) взяли.set(куда, это);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The result is grouped by kind in enum order, starting with СВЕТ and ending with ВОДА,
        // with at most 72 entries.
        List<SignAt> вышло = new ArrayList<>();
        for (List<SignAt> взяли : по) вышло.addAll(взяли);
        return вышло;
    }

    /** Блоки, сквозь которые видно: луч их не замечает. */
    static boolean сквозной(class_2680 блок) {
        // A block whose type is one of these five classes never obscures a ray.
        class_2248 b = блок.method_26204();
        return b instanceof class_8923 || b instanceof class_2389
                || b instanceof class_2354 || b instanceof class_2349
                || b instanceof class_2544;
    }

    /** Вокруг: соседи и любопытные блоки — по чанкам, в радиусе. */
    static List<Thing> around(class_1937 level, class_1297 who, int radius,
                              int height) {
        List<Thing> found = new ArrayList<>();
        class_2338 centre = who.method_24515();
        // The search box grows radius blocks horizontally and height blocks vertically around the
        // centre cell.
        class_238 box = new class_238(centre).method_1009(radius, height, radius);
        // Only creatures that живое accepts and that Lines.издалека rejects are added, each under
        // its type's display name. Creatures are all added before any block and are not limited by
        // LIMIT.
        for (class_1308 живой : level.method_8390(class_1308.class,
                box, кто -> живое(кто) && !Lines.издалека(кто))) {
            found.add(new Thing(живой.method_5864().method_5897().getString(),
                    null, живой));
        }
        int minX = centre.method_10263() - radius;
        int maxX = centre.method_10263() + radius;
        int minZ = centre.method_10260() - radius;
        int maxZ = centre.method_10260() + radius;
        int minY = Math.max(level.method_31607(), centre.method_10264() - height);
        int maxY = Math.min(level.method_31600() - 1,
                centre.method_10264() + height);
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                class_2818 chunk = level.method_8398()
                        .method_21730(cx, cz);
                if (chunk == null) continue;
                for (int sy = minY >> 4; sy <= maxY >> 4; sy++) {
                    int index = chunk.method_31603(sy);
                    if (index < 0 || index >= chunk.method_12006().length)
                        continue;
                    class_2826 section = chunk.method_38259(index);
                    if (section.method_38292()
                            || !section.method_19523(Sights::curious)) continue;
                    // Once scan reaches the cap, the whole search stops and returns what it has,
                    // so the remaining sections and chunks are never read.
                    if (scan(section, found,
                            Math.max(minX, class_4076.method_18688(cx)),
                            Math.min(maxX, class_4076.method_18688(cx) + 15),
                            Math.max(minY, class_4076.method_18688(sy)),
                            Math.min(maxY, class_4076.method_18688(sy) + 15),
                            Math.max(minZ, class_4076.method_18688(cz)),
                            Math.min(maxZ, class_4076.method_18688(cz) + 15)))
                        return found;
                }
            }
        }
        return found;
    }

    /**
     * Visits cells in y, then x, then z order, and returns true as soon as the list reaches LIMIT.
     * The list size includes the creatures added earlier.
     */
    private static boolean scan(class_2826 section, List<Thing> found,
                                int x0, int x1, int y0, int y1,
                                int z0, int z1) {
        for (int y = y0; y <= y1; y++)
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++) {
                    class_2680 state = section.method_12254(x & 15, y & 15, z & 15);
                    if (curious(state)) {
                        found.add(new Thing(state.method_26204().method_9518().getString(),
                                new class_2338(x, y, z), null));
                        // If creatures alone already fill LIMIT, the first curious block found
                        // still gets added before the stop.
                        if (found.size() >= LIMIT) return true;
                    }
                }
        return false;
    }

    /**
     * Любопытный блок: блоки нескольких особых классов, а у кроватей и дверей —
     * только одна из их частей.
     */
    static boolean curious(class_2680 state) {
        // Blocks of these four classes are always curious, whatever their state.
        class_2248 block = state.method_26204();
        if (block instanceof class_4739 || block instanceof class_2363
                || block instanceof class_2304
                || block instanceof class_8810) return true;
        // Only one part of a bed and one half of a door are accepted, so a two-block bed or door
        // gives a single find instead of two.
        if (block instanceof class_2244)
            return state.method_11654(class_2244.field_9967) == class_2742.field_12560;
        if (block instanceof class_2323)
            return state.method_11654(class_2323.field_10946) == class_2756.field_12607;
        return false;
    }
}
