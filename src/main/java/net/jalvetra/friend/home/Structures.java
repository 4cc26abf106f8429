/*
 * Turns vanilla structure registry ids into readable Russian labels and answers questions about
 * structures at a point in a server level. The lookups какая and естьЧасть walk the structures
 * referenced at a position and take the first valid start. какая falls back to a spawner search,
 * and to ЧУЖАЯ for ids outside ТАБЛИЦА. уДеревни scans loaded chunks around a point for village
 * pieces. поставить generates a structure by id and writes its pieces and references into every
 * chunk it covers. The only state is the fixed ТАБЛИЦА.
 */
package net.jalvetra.friend.home;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_3790;
import net.minecraft.class_7924;

/**
 * Ванильные постройки.
 *
 * Идентификатор из реестра даёт стабильное `village_plains`, по которому
 * находим понятное имя. Постройки не из таблицы зовутся «чужая постройка».
 */
public final class Structures {

    /**
     * The class holds only static helpers and cannot be instantiated.
     */
    private Structures() {}

    /**
     * @param метка короткое и понятное имя постройки
     * @param группа то же семейство (все виды деревни это одна «деревня») или null
     * @param часть кусок постройки, в котором лежит точка
     */
    public record StructureInfo(String метка, String группа, String часть) {
        /** Сама метка и группа, если она есть. */
        public Set<String> метки() {
            // Insertion order keeps the label before the group, and a group equal to the label
            // collapses into one entry.
            Set<String> все = new LinkedHashSet<>();
            все.add(метка);
            if (группа != null) все.add(группа);
            return все;
        }
    }

    /** Понятные подписи: метка и, если есть, группа. */
    private static final Map<String, String[]> ТАБЛИЦА = Map.ofEntries(
            Map.entry("village_plains", new String[] {"деревня на равнине", "деревня"}),
            Map.entry("village_desert", new String[] {"деревня в пустыне", "деревня"}),
            Map.entry("village_savanna", new String[] {"деревня в саванне", "деревня"}),
            Map.entry("village_snowy", new String[] {"деревня в снегах", "деревня"}),
            Map.entry("village_taiga", new String[] {"деревня в тайге", "деревня"}),
            Map.entry("pillager_outpost", new String[] {"аванпост разбойников"}),
            Map.entry("mansion", new String[] {"лесной особняк"}),
            Map.entry("jungle_pyramid", new String[] {"храм в джунглях"}),
            Map.entry("desert_pyramid", new String[] {"пирамида в пустыне"}),
            Map.entry("igloo", new String[] {"иглу"}),
            Map.entry("swamp_hut", new String[] {"хижина ведьмы"}),
            Map.entry("shipwreck", new String[] {"затонувший корабль", "корабль"}),
            Map.entry("shipwreck_beached", new String[] {"корабль на берегу", "корабль"}),
            Map.entry("stronghold", new String[] {"крепость"}),
            Map.entry("monument", new String[] {"подводная крепость"}),
            Map.entry("ocean_ruin_cold", new String[] {"подводные руины"}),
            Map.entry("ocean_ruin_warm", new String[] {"подводные руины"}),
            Map.entry("fortress", new String[] {"крепость Нижнего мира"}),
            Map.entry("bastion_remnant", new String[] {"бастион"}),
            Map.entry("end_city", new String[] {"город Края"}),
            Map.entry("ancient_city", new String[] {"древний город"}),
            Map.entry("trail_ruins", new String[] {"руины троп"}),
            Map.entry("trial_chambers", new String[] {"испытательные палаты"}),
            Map.entry("mineshaft", new String[] {"заброшенная шахта"}),
            Map.entry("mineshaft_mesa", new String[] {"заброшенная шахта"}),
            Map.entry("ruined_portal", new String[] {"разрушенный портал"}),
            Map.entry("ruined_portal_desert", new String[] {"разрушенный портал"}),
            Map.entry("ruined_portal_jungle", new String[] {"разрушенный портал"}),
            Map.entry("ruined_portal_swamp", new String[] {"разрушенный портал"}),
            Map.entry("ruined_portal_mountain", new String[] {"разрушенный портал"}),
            Map.entry("ruined_portal_ocean", new String[] {"разрушенный портал"}),
            Map.entry("ruined_portal_nether", new String[] {"разрушенный портал"}),
            Map.entry("nether_fossil", new String[] {"окаменелость"}),
            Map.entry("buried_treasure", new String[] {"клад"})
    );

    /** Метка постройки, которой нет в таблице. */
    public static final String ЧУЖАЯ = "чужая постройка";

    /** Метка места рядом со спавнером. */
    public static final String ПОДЗЕМЕЛЬЕ = "подземелье";

    /** Идентификаторы всех известных построек, по алфавиту. */
    public static Set<String> имена() {
        // Returns a new sorted copy, so callers may change it without touching the table.
        return new TreeSet<>(ТАБЛИЦА.keySet());
    }

    public static boolean знаем(class_2960 имя) {
        // Only the minecraft namespace counts; an id with the same path in another namespace is
        // not known.
        return "minecraft".equals(имя.method_12836()) && ТАБЛИЦА.containsKey(имя.method_12832());
    }

    public static class_3449 поставить(class_3218 мир, class_2960 имя, class_2338 где) {
        // Resolves the structure by id in the level's structure registry. An unknown id returns
        // null before any generation is tried.
        class_2378<class_3195> реестр = мир.method_30349().method_30530(class_7924.field_41246);
        class_3195 постройка = реестр.method_10223(имя);
        if (постройка == null) return null;
        class_2794 генератор = мир.method_14178().method_12129();
        // Generation is tried for the chunk holding где, with reference count 0 and a biome test
        // that accepts every biome. So the structure is attempted whatever biome is there.
        class_3449 начало = постройка.method_41614(
                мир.method_30349(), генератор, генератор.method_12098(),
                мир.method_14178().method_41248(), мир.method_14183(),
                мир.method_8412(), new class_1923(где), 0, мир, биом -> true);
        // A start that failed to generate returns null, and nothing is written to the world.
        if (!начало.method_16657()) return null;
        class_3341 рамка = начало.method_14969();
        // Block coordinates shifted right by 4 turn the bounding box into chunk coordinates; a box
        // from x -20 to 35 covers chunks -2 to 2.
        class_1923 от = new class_1923(рамка.method_35415() >> 4, рамка.method_35417() >> 4);
        class_1923 до = new class_1923(рамка.method_35418() >> 4, рамка.method_35420() >> 4);
        // The start chunk's packed position is recorded in every covered chunk as the reference
        // back to the start.
        long домашний = начало.method_34000().method_8324();
        class_1923.method_19281(от, до).forEach(кусок -> {
            // Each chunk gets only the part of the pieces inside its own column, from the world's
            // bottom height to its top. So pieces are placed chunk by chunk without spilling over.
            начало.method_14974(мир, мир.method_27056(), генератор, мир.method_8409(),
                    new class_3341(кусок.method_8326(), мир.method_31607(), кусок.method_8328(),
                            кусок.method_8327(), мир.method_31600(), кусок.method_8329()), кусок);
            мир.method_8497(кусок.field_9181, кусок.field_9180).method_12182(постройка, домашний);
        });
        // The start itself is stored only in its home chunk, after all pieces are placed.
        мир.method_8497(начало.method_34000().field_9181, начало.method_34000().field_9180)
                .method_12184(постройка, начало);
        return начало;
    }

    /** Все подписи разом. */
    public static Set<String> метки() {
        // The set drops repeats, so a label shared by several ids, such as the ruined portal one,
        // appears once.
        Set<String> все = new LinkedHashSet<>();
        for (String[] м : ТАБЛИЦА.values()) for (String одна : м) все.add(одна);
        все.add(ЧУЖАЯ);
        // This is the same text as ПОДЗЕМЕЛЬЕ.
        все.add("подземелье");
        return все;
    }

    /** Стоит ли точка в какой-нибудь постройке. */
    public static boolean естьЧасть(class_3218 мир, class_2338 где) {
        // Stops at the first referenced structure that has a valid start at the point.
        for (class_3195 постройка : мир.method_27056().method_41037(где).keySet()) {
            class_3449 начало = мир.method_27056().method_38854(где, постройка);
            if (начало != null && начало.method_16657()) return true;
        }
        return false;
    }

    /** Какая постройка у точки, подземелье рядом со спавнером, или null. */
    public static StructureInfo какая(class_3218 мир, class_2338 где) {
        class_2378<class_3195> реестр = мир.method_30349().method_30530(class_7924.field_41246);
        // The first valid structure wins. When several overlap, which one wins depends on the
        // map's iteration order.
        for (class_3195 постройка : мир.method_27056().method_41037(где).keySet()) {
            class_3449 начало = мир.method_27056().method_38854(где, постройка);
            if (начало == null || !начало.method_16657()) continue;
            class_2960 имя = реестр.method_10221(постройка);
            // An id outside the minecraft namespace is treated like one missing from the table.
            String[] м = имя != null && "minecraft".equals(имя.method_12836())
                    ? ТАБЛИЦА.get(имя.method_12832()) : null;
            String часть = часть(начало, где);
            if (м == null) {
                // нет в таблице: чужая постройка, в части её идентификатор
                return new StructureInfo(ЧУЖАЯ, null, (имя == null ? "?" : имя.toString()) + " " + часть);
            }
            // A one-element entry has no group, so группа stays null.
            return new StructureInfo(м[0], м.length > 1 ? м[1] : null, часть);
        }
        // The slower spawner search runs only when no structure matched, and its result carries an
        // empty part.
        return рассадник(мир, где)
                ? new StructureInfo(ПОДЗЕМЕЛЬЕ, null, "") : null;
    }

    /**
     * Есть ли кусок деревни ближе блоков от точки по горизонтали.
     * Смотрятся только загруженные чанки.
     */
    public static boolean уДеревни(class_3218 мир, class_2338 где, int блоков) {
        class_2378<class_3195> реестр = мир.method_30349().method_30530(class_7924.field_41246);
        int cx = где.method_10263() >> 4;
        int cz = где.method_10260() >> 4;
        // Scans one chunk more than the distance covers. For 40 blocks, 40 >> 4 = 2, plus 1 gives
        // 3 chunks each way, a 7 by 7 square.
        int вокруг = (блоков >> 4) + 1;
        double предел = (double) блоков * блоков;
        for (int dx = -вокруг; dx <= вокруг; dx++) {
            for (int dz = -вокруг; dz <= вокруг; dz++) {
                // Unloaded chunks are skipped so the scan does not load them.
                if (!мир.method_8393(cx + dx, cz + dz)) continue;
                for (class_3449 начало : мир.method_27056()
                        .method_41035(new class_1923(cx + dx, cz + dz), постройка -> деревня(реестр, постройка))) {
                    if (!начало.method_16657()) continue;
                    for (class_3443 кусок : начало.method_14963()) {
                        class_3341 р = кусок.method_14935();
                        // This is the gap from the point to the piece's box along x, zero when the
                        // point lies within its x range. A box from 100 to 110 gives 5 for x = 95
                        // and 10 for x = 120.
                        double x = Math.max(Math.max(р.method_35415() - где.method_10263(), 0),
                                где.method_10263() - р.method_35418());
                        double z = Math.max(Math.max(р.method_35417() - где.method_10260(), 0),
                                где.method_10260() - р.method_35420());
                        // The check compares squared values and is strict, so a piece exactly
                        // блоков away does not count; height is ignored.
                        if (x * x + z * z < предел) return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean деревня(class_2378<class_3195> реестр, class_3195 постройка) {
        class_2960 имя = реестр.method_10221(постройка);
        String[] метки = имя != null && "minecraft".equals(имя.method_12836())
                ? ТАБЛИЦА.get(имя.method_12832()) : null;
        if (метки == null) return false;
        // A structure is a village when one of its labels is the group деревня, which holds for
        // the five village ids.
        for (String одна : метки) if ("деревня".equals(одна)) return true;
        return false;
    }

    /** На сколько блоков во все стороны искать спавнер. */
    private static final int РАССАДНИК = 8;

    /** Есть ли спавнер в кубе вокруг точки; незагруженные чанки пропускаются. */
    private static boolean рассадник(class_3218 мир, class_2338 где) {
        // One mutable position is reused across the whole cube.
        class_2338.class_2339 p = new class_2338.class_2339();
        // The cube spans 17 blocks per side, 4913 positions in all.
        for (int x = -РАССАДНИК; x <= РАССАДНИК; x++) {
            for (int y = -РАССАДНИК; y <= РАССАДНИК; y++) {
                for (int z = -РАССАДНИК; z <= РАССАДНИК; z++) {
                    p.method_10103(где.method_10263() + x, где.method_10264() + y, где.method_10260() + z);
                    // A position whose chunk method_21730 returns null is skipped rather than
                    // read.
                    if (мир.method_14178().method_21730(p.method_10263() >> 4, p.method_10260() >> 4) == null) continue;
                    // Returns on the first matching block.
                    if (мир.method_8320(p).method_27852(class_2246.field_10260)) return true;
                }
            }
        }
        return false;
    }

    /** Имя куска постройки, в котором лежит точка, или пустая строка. */
    private static String часть(class_3449 начало, class_2338 где) {
        for (class_3443 кусок : начало.method_14963()) {
            // The first piece whose box holds the point gives the name.
            if (!кусок.method_14935().method_14662(где)) continue;
            if (кусок instanceof class_3790 из) {
                String s = из.method_16644().toString();
                int с = s.indexOf("Left[");
                int по = с < 0 ? -1 : s.indexOf(']', с);
                // Takes the text between Left[ and the next ] and drops minecraft:, so
                // Left[minecraft:a/b] yields a/b. Without that pattern the whole string is
                // returned.
                return с < 0 || по < 0 ? s : s.substring(с + 5, по).replace("minecraft:", "");
            }
            // Other kinds of piece are named by their class's simple name.
            return кусок.getClass().getSimpleName();
        }
        // Returns an empty string when no piece's box holds the point.
        return "";
    }
}
