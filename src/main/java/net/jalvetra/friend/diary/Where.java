/*
 * Describes where a spot stands, in Russian words, from a few measurements: the solid blocks above
 * the head, depth below the generated terrain, the biome, the water at the feet, nearby water,
 * structures and how many sides rise around the spot. разобрать measures all of these once and
 * takes the first matching case in this order: abandoned mine, deep under a roof, roof near the
 * surface, in water outdoors, then dry outdoors. залить measures how large connected air or water
 * is. рельеф keeps generator heights in a shared, synchronized cache per world and heightmap type.
 * подЗемлёй, вШахте and подКрышей reuse the same helpers.
 */
package net.jalvetra.friend.diary;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2397;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3486;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_6908;
import net.minecraft.class_7045;

/** Словесное описание места: под землёй ли дружок, в воде ли, у какой воды, в каком краю
 *  и в какой постройке. */
public final class Where {
    /**
     * Thresholds. Below ЛУЖА water cells a body is a puddle, below ПРУД it is a pond, and from
     * ПРУД up it is named by biome. The two caps stop the flood fills early, so counts never go
     * above 2000 air or 400 water cells. ВОЗДУХ_ДАЛЬ is the half-size of the air cube, 17 cells
     * wide. ЯМА_СТОРОН means 7 of the 8 sampled directions.
     */
    static final int ПОД_ЗЕМЛЁЙ = 4, ПЕЩЕРА = 150, УЩЕЛЬЕ = 8,
            ВОЗДУХ_ДАЛЬ = 8, ВОЗДУХА_НЕ_БОЛЬШЕ = 2000,
            ЯМА_ВЫШЕ = 2, ЯМА_ДАЛЬ = 3, ЯМА_СТОРОН = 7,
            ВОДА_ДАЛЬ = 4, ОТКРЫТАЯ_ДАЛЬ = 8, ОТКРЫТАЯ_ВНИЗ = 20,
            ЛУЖА = 12, ПРУД = 250, ВОДЫ_НЕ_БОЛЬШЕ = 400,
            ШАХТА_ГЛУБЖЕ = 5, ШАХТА_КРЫША = 3;

    /**
     * Only static members, so the class never needs an instance.
     */
    private Where() {}

    /**
     * Builds the full Surroundings and keeps only the text.
     */
    public static String словами(class_3218 мир, class_2338 ноги) {
        return разобрать(мир, ноги).словами();
    }

    /** Описание места и измерения, из которых оно сложено. */
    public record Surroundings(
            /** например "под крышей, в лесу" */
            String словами,
            /** путь id биома или "?" */
            String биом,
            /** сколько твёрдых блоков, кроме листвы, над головой */
            int крыша,
            /** на сколько блоков ноги ниже рельефа */
            int ниже,
            /** клеток связного воздуха вокруг, если глубоко под рельефом; иначе ноль */
            int воздуха,
            /** клеток ближней воды, если дружок снаружи на суше; иначе ноль */
            int воды,
            /** сколько сторон вокруг заметно выше ног; ноль, если не считалось */
            int яма) {}

    /** Вычисляет все признаки места ровно один раз. */
    public static Surroundings разобрать(class_3218 мир, class_2338 ноги) {
        int крыша = крыша(мир, ноги);
        // Terrain height comes from the generator, not the blocks placed now. Dug or built changes
        // therefore do not move it.
        int рельеф = рельеф(мир, ноги.method_10263(), ноги.method_10260(),
                class_2902.class_2903.field_13194);
        // Positive when the feet are below the terrain. For example, terrain 70 and feet at 63
        // give 7.
        int ниже = рельеф - ноги.method_10264();
        class_6880<class_1959> биом = мир.method_23753(ноги);
        String имяБиома = биом.method_40230()
                .map(к -> к.method_29177().method_12832()).orElse("?");
        // An empty string means "not in water". Every branch below uses a non-empty value as a
        // leading phrase.
        String вВоде = вВоде(мир, ноги);

        // заброшенная шахта важнее всего остального
        if (постройка(мир, ноги, class_7045.field_37046))
            return new Surroundings(вВоде.isEmpty() ? "в заброшенной шахте"
                    : вВоде + ", в заброшенной шахте",
                    имяБиома, крыша, ниже, 0, 0, 0);
        // Any solid non-leaf block above the head counts as a roof. The deep branch fills air only
        // from the feet, inside a cube of ±8, and stops at 2000 cells. If the feet cell fails the
        // block test, the count is 0.
        if (крыша > 0) {
            // глубоко под рельефом — под землёй или в пещере
            if (ниже >= ПОД_ЗЕМЛЁЙ) {
                // связный воздух вокруг в пределах куба
                int воздуха = залить(мир, ноги, ВОЗДУХА_НЕ_БОЛЬШЕ,
                        клетка -> Math.abs(клетка.method_10263() - ноги.method_10263()) <= ВОЗДУХ_ДАЛЬ
                                && Math.abs(клетка.method_10264() - ноги.method_10264()) <= ВОЗДУХ_ДАЛЬ
                                && Math.abs(клетка.method_10260() - ноги.method_10260()) <= ВОЗДУХ_ДАЛЬ
                                && мир.method_8320(клетка).method_26215());
                // большая полость или пещерный биом — пещера
                String подЗемлёй = !подземный(биом) && воздуха < ПЕЩЕРА ? "под землёй" : "в пещере";
                // A cave biome always gives "в пещере". Otherwise size decides: 149 air cells give
                // "под землёй" and 150 give "в пещере".
                return new Surroundings(вВоде.isEmpty() ? подЗемлёй
                        : вВоде + ", " + подЗемлёй, имяБиома, крыша, ниже, воздуха, 0, 0);
            }
            // под крышей у самой поверхности
            List<String> части = new ArrayList<>();
            части.add("под крышей");
            if (!вВоде.isEmpty()) части.add(вВоде);
            // Passes the in-water flag so that сверху skips the nearby-water search. The flag also
            // drops the region name for water biomes, which would repeat the water phrase.
            сверху(мир, ноги, биом, части, !вВоде.isEmpty());
            return new Surroundings(String.join(", ", части), имяБиома, крыша, ниже, 0, 0, 0);
        }
        // под открытым небом
        List<String> части = new ArrayList<>();
        if (!вВоде.isEmpty()) {
            части.add(вВоде);
            // true here for the same reason as above: the water phrase already says where the spot
            // is.
            сверху(мир, ноги, биом, части, true);
            return new Surroundings(String.join(", ", части), имяБиома, крыша, ниже, 0, 0, 0);
        }
        // яма — когда почти со всех сторон земля выше ног
        int яма = яма(мир, ноги);
        // The pit is checked before the gorge. With ниже 9 and 7 raised sides the text is only "в
        // яме".
        if (яма >= ЯМА_СТОРОН) части.add("в яме");
        else if (ниже >= УЩЕЛЬЕ) части.add("в ущелье");
        // The water count from сверху goes into the record, so it stays 0 whenever no nearby water
        // was found.
        int воды = сверху(мир, ноги, биом, части, false);
        return new Surroundings(String.join(", ", части), имяБиома, крыша, ниже, 0, воды, яма);
    }

    private static String вВоде(class_3218 мир, class_2338 ноги) {
        // The feet cell must hold the water fluid tag, otherwise the method returns the empty "not
        // in water" marker.
        if (!мир.method_8316(ноги).method_15767(class_3486.field_15517)) return "";
        // размер связной воды отличает лужу от пруда и большой воды
        int воды = залить(мир, ноги, ВОДЫ_НЕ_БОЛЬШЕ,
                где -> мир.method_8316(где).method_15767(class_3486.field_15517));
        // The biome is read at the feet, not across the body of water.
        class_6880<class_1959> чья = мир.method_23753(ноги);
        // большую воду называем по биому
        String где = воды < ЛУЖА ? "в луже"
                : воды < ПРУД ? "в пруду"
                : чья.method_40220(class_6908.field_36509)
                  || чья.method_40220(class_6908.field_36510)
                  || чья.method_40225(class_1972.field_9419) ? "в море"
                  : чья.method_40220(class_6908.field_36511) ? "в реке" : "в озере";
        // Water in the cell above as well means the feet are submerged. For example, a 300-cell
        // body in a sea-tagged biome gives "под водой, в море".
        return мир.method_8316(ноги.method_10084()).method_15767(class_3486.field_15517)
                ? "под водой, " + где : где;
    }

    /** Дописывает к частям деревню, край и ближнюю воду. Воду ищет только на суше вне
     *  водного биома. Возвращает число клеток найденной воды или ноль. */
    private static int сверху(class_3218 мир, class_2338 ноги, class_6880<class_1959> биом,
                              List<String> части, boolean вВоде) {
        // The village check runs first, so "в деревне" always comes before the region name.
        if (постройка(мир, ноги, class_7045.field_37045)) части.add("в деревне");
        String край = край(биом);
        // The region is left out only when both flags hold: in water and in a water biome. This
        // avoids "в море, у моря".
        if (!край.isEmpty() && (!вВоде || !водный(биом))) части.add(край);
        // The search only runs on dry ground outside water biomes. In every other case the method
        // returns 0.
        if (вВоде || водный(биом)) return 0;
        class_2338 вода = вода(мир, ноги);
        if (вода == null) return 0;
        // The fill starts at the found water cell, not at the feet. This measures the body that
        // was found.
        int воды = залить(мир, вода, ВОДЫ_НЕ_БОЛЬШЕ,
                где -> мир.method_8316(где).method_15767(class_3486.field_15517));
        if (воды < ЛУЖА) части.add("у лужи");
        else if (воды < ПРУД) части.add("у пруда");
        else {
            // большую воду называем по биому у самой воды
            class_6880<class_1959> чья = мир.method_23753(вода);
            // Here the biome is read at the water cell, so a shore next to a river can give "у
            // реки".
            части.add(чья.method_40220(class_6908.field_36509)
                    || чья.method_40220(class_6908.field_36510) ? "у моря"
                    : чья.method_40220(class_6908.field_36511) ? "у реки" : "у озера");
        }
        return воды;
    }

    /** Край по биому; пустая строка, если биом не назван. */
    static String край(class_6880<class_1959> биом) {
        // The checks run top to bottom and the first match wins. Water kinds beat the cave check,
        // and cave beats every land name. The later tag checks only apply when nothing earlier
        // matched.
        if (биом.method_40220(class_6908.field_36511)) return "у реки";
        if (биом.method_40220(class_6908.field_36510) || биом.method_40225(class_1972.field_9419))
            return "на берегу";
        if (биом.method_40220(class_6908.field_36509)) return "у моря";
        if (биом.method_40225(class_1972.field_9471) || биом.method_40225(class_1972.field_38748))
            return "на болоте";
        if (подземный(биом)) return "в пещере";
        if (биом.method_40225(class_1972.field_9462)) return "на грибном острове";
        if (биом.method_40225(class_1972.field_9424)) return "в пустыне";
        if (биом.method_40220(class_6908.field_36513)) return "в пустоши";
        if (биом.method_40220(class_6908.field_36516)) return "в джунглях";
        if (биом.method_40220(class_6908.field_37392)) return "в саванне";
        if (биом.method_40225(class_1972.field_42720)) return "в вишнёвой роще";
        if (биом.method_40225(class_1972.field_34470)) return "на лугу";
        if (биом.method_40220(class_6908.field_36512)) return "в горах";
        if (биом.method_40220(class_6908.field_36515)) return "в тайге";
        if (биом.method_40220(class_6908.field_36517)) return "в лесу";
        if (биом.method_40220(class_6908.field_36514)) return "на холмах";
        if (биом.method_40225(class_1972.field_35117) || биом.method_40225(class_1972.field_9453))
            return "на снежной равнине";
        if (биом.method_40225(class_1972.field_9451) || биом.method_40225(class_1972.field_9455))
            return "в поле";
        // Callers treat the empty string as "no region" and add nothing.
        return "";
    }

    /** Ближняя вода: сперва вплотную к ногам, потом на открытой поверхности вокруг;
     *  {@code null}, если нет. */
    private static class_2338 вода(class_3218 мир, class_2338 ноги) {
        // Walks a box of ±4 horizontally and ±2 vertically. It returns the first water cell in
        // iteration order, which is not always the nearest.
        for (class_2338 клетка : class_2338.method_25996(ноги, ВОДА_ДАЛЬ, 2, ВОДА_ДАЛЬ))
            if (мир.method_22340(клетка)
                    && мир.method_8316(клетка).method_15767(class_3486.field_15517))
                return клетка.method_10062();
        // When nothing touches the feet, it looks over a wider surface.
        return открытаяВода(мир, ноги);
    }

    private static class_2338 открытаяВода(class_3218 мир, class_2338 ноги) {
        class_2338 ближняя = null;
        double ближе = Double.MAX_VALUE;
        for (int dx = -ОТКРЫТАЯ_ДАЛЬ; dx <= ОТКРЫТАЯ_ДАЛЬ; dx++)
            for (int dz = -ОТКРЫТАЯ_ДАЛЬ; dz <= ОТКРЫТАЯ_ДАЛЬ; dz++) {
                // Keeps a disc of radius 8. For example, dx 6 and dz 6 give 72 > 64 and are
                // skipped.
                if (dx * dx + dz * dz > ОТКРЫТАЯ_ДАЛЬ * ОТКРЫТАЯ_ДАЛЬ) continue;
                int x = ноги.method_10263() + dx, z = ноги.method_10260() + dz;
                if (!мир.method_22340(new class_2338(x, ноги.method_10264(), z))) continue;
                // Takes the top cell of each column from the heightmap minus one, so only water at
                // the surface of the column counts.
                class_2338 верх = new class_2338(x,
                        мир.method_8624(class_2902.class_2903.field_13202, x, z) - 1, z);
                // Accepts water from 20 below the feet up to 2 above them. This excludes deep sea
                // floors and water high on cliffs.
                if (верх.method_10264() < ноги.method_10264() - ОТКРЫТАЯ_ВНИЗ
                        || верх.method_10264() > ноги.method_10264() + 2
                        || !мир.method_8316(верх).method_15767(class_3486.field_15517)) continue;
                double даль = верх.method_10262(ноги);
                // A strictly smaller distance wins, so ties keep the column found first.
                if (даль < ближе) { ближняя = верх; ближе = даль; }
            }
        return ближняя;
    }

    /** Заливка по соседним клеткам: считает связные годные клетки, не больше {@code предел}. */
    private static int залить(class_3218 мир, class_2338 начало, int предел,
                              Predicate<class_2338> годится) {
        // Breadth-first search. A cell is marked at enqueue time, so each one is queued at most
        // once. A cell that fails the test stays marked, is not counted and is not expanded.
        Set<class_2338> было = new HashSet<>();
        ArrayDeque<class_2338> очередь = new ArrayDeque<>();
        очередь.add(начало);
        было.add(начало);
        int сколько = 0;
        // Stops as soon as the count reaches предел, so the result is never more than предел even
        // when cells are still queued.
        while (!очередь.isEmpty() && сколько < предел) {
            class_2338 клетка = очередь.poll();
            if (!мир.method_22340(клетка) || !годится.test(клетка)) continue;
            сколько++;
            // Every direction value gives a face neighbour, so diagonal contact does not join
            // cells.
            for (class_2350 куда : class_2350.values()) {
                class_2338 рядом = клетка.method_10093(куда);
                if (было.add(рядом)) очередь.add(рядом);
            }
        }
        return сколько;
    }

    /**
     * The same checks as the river, shore and sea branches of край. Both must stay in step.
     */
    private static boolean водный(class_6880<class_1959> биом) {
        return биом.method_40220(class_6908.field_36511)
                || биом.method_40220(class_6908.field_36510)
                || биом.method_40225(class_1972.field_9419)
                || биом.method_40220(class_6908.field_36509);
    }

    /**
     * Used by край and by the cave choice in разобрать.
     */
    private static boolean подземный(class_6880<class_1959> биом) {
        return биом.method_40225(class_1972.field_28107)
                || биом.method_40225(class_1972.field_29218)
                || биом.method_40225(class_1972.field_37543);
    }

    /** Стоят ли ноги в постройке с этим тегом. */
    private static boolean постройка(class_3218 мир, class_2338 ноги, class_6862<class_3195> род) {
        // Looks up the structure tag at the feet and reports whether a structure was found there.
        return мир.method_27056().method_57560(ноги, род).method_16657();
    }

    /** Под землёй или в заброшенной шахте. */
    public static boolean вШахте(class_3218 мир, class_2338 ноги) {
        // The mine branch uses the same dimension flag that подЗемлёй checks first.
        return подЗемлёй(мир, ноги)
                || (мир.method_8597().comp_642() && постройка(мир, ноги, class_7045.field_37046));
    }

    /** Глубоко под рельефом или чуть мельче, но под толстой крышей. */
    public static boolean подЗемлёй(class_3218 мир, class_2338 ноги) {
        // In dimensions without this flag the spot is never underground.
        if (!мир.method_8597().comp_642()) return false;
        int ниже = нижеРельефа(мир, ноги);
        // Eight below is enough on its own. Six below needs at least 3 roof blocks: 6 with 3 gives
        // true, 6 with 2 gives false.
        return ниже >= УЩЕЛЬЕ
                || (ниже >= ШАХТА_ГЛУБЖЕ && крыша(мир, ноги) >= ШАХТА_КРЫША);
    }

    public static int нижеРельефа(class_3218 мир, class_2338 ноги) {
        // Uses a different heightmap type than разобрать, so this can differ from
        // Surroundings.ниже.
        return рельеф(мир, ноги.method_10263(), ноги.method_10260(),
                class_2902.class_2903.field_13195) - ноги.method_10264();
    }

    /** Высота рельефа по генератору, с кэшем на мир и тип карты высот. */
    public static synchronized int рельеф(class_3218 мир, int x, int z, class_2902.class_2903 тип) {
        // Builds the per-world map and the per-type map on first use. Missing keys return
        // MIN_VALUE, which serves as the "not cached yet" marker.
        Long2IntOpenHashMap карта = РЕЛЬЕФ.computeIfAbsent(мир, м -> new EnumMap<>(
                class_2902.class_2903.class)).computeIfAbsent(тип, т -> {
            Long2IntOpenHashMap к = new Long2IntOpenHashMap();
            к.defaultReturnValue(Integer.MIN_VALUE);
            return к;
        });
        // Packs x into the high 32 bits and z into the low 32 bits. The mask keeps a negative z
        // from filling the x bits: x 1 with z -1 gives 0x00000001FFFFFFFF.
        long клетка = ((long) x << 32) | (z & 0xffffffffL);
        int y = карта.get(клетка);
        if (y == Integer.MIN_VALUE) {
            // On a miss the chunk generator computes the height. The value is stored and never
            // evicted while the world lives.
            y = мир.method_14178().method_12129()
                    .method_16397(x, z, тип, мир, мир.method_14178().method_41248());
            карта.put(клетка, y);
        }
        return y;
    }

    /**
     * Weak keys let an unloaded world drop its whole cache. Access goes only through the
     * synchronized рельеф.
     */
    private static final Map<class_3218, EnumMap<class_2902.class_2903, Long2IntOpenHashMap>> РЕЛЬЕФ
            = new WeakHashMap<>();

    /** Насколько высоко над головой ищем крышу. */
    static final int КРЫША_ДАЛЬ = 64;

    /** Есть ли над головой хоть один твёрдый блок, кроме листвы. */
    public static boolean подКрышей(class_3218 мир, class_2338 ноги) {
        return крыша(мир, ноги) > 0;
    }

    /** Сколько твёрдых блоков, кроме листвы, над головой — 0 под открытым небом. */
    private static int крыша(class_3218 мир, class_2338 ноги) {
        // Scans from two blocks above the feet up to the lower of the heightmap top and 64 more
        // blocks. If the top is no higher than the start, the loop is skipped and the count is 0.
        int верх = Math.min(мир.method_8624(class_2902.class_2903.field_13203,
                ноги.method_10263(), ноги.method_10260()), ноги.method_10264() + 2 + КРЫША_ДАЛЬ);
        int твёрдых = 0;
        // один изменяемый курсор на весь столб
        class_2338.class_2339 клетка = new class_2338.class_2339();
        for (int y = ноги.method_10264() + 2; y < верх; y++) {
            class_2680 блок = мир.method_8320(клетка.method_10103(ноги.method_10263(), y,
                    ноги.method_10260()));
            // листва крышей не считается
            if (блок.method_51366() && !(блок.method_26204() instanceof class_2397)) твёрдых++;
        }
        return твёрдых;
    }

    /** Сколько из восьми направлений в нескольких шагах поверхность выше ног. */
    private static int яма(class_3218 мир, class_2338 ноги) {
        // Samples the 8 compass and diagonal directions at 3 blocks out, so a diagonal point sits
        // at offset (3, 3).
        int выше = 0;
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (dx == 0 && dz == 0) continue;
            int x = ноги.method_10263() + dx * ЯМА_ДАЛЬ;
            int z = ноги.method_10260() + dz * ЯМА_ДАЛЬ;
            // A direction the world check rejects simply counts as not raised.
            if (!мир.method_22340(new class_2338(x, ноги.method_10264(), z))) continue;
            // стоим ниже земли в этом направлении — и сама она там лежит высоко
            boolean стоит = мир.method_8624(class_2902.class_2903.field_13203, x, z)
                    >= ноги.method_10264() + ЯМА_ВЫШЕ;
            boolean рельеф = рельеф(мир, x, z, class_2902.class_2903.field_13194)
                    >= ноги.method_10264() + ЯМА_ВЫШЕ;
            // Both the current heightmap and the generator terrain must reach 2 above the feet.
            // With feet at 60, both must be at least 62.
            if (стоит && рельеф) выше++;
        }
        return выше;
    }
}
