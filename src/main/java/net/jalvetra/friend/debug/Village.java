/*
 * Builds and undoes test scenes that place a hungry Боря next to a real village near a fixed field
 * point. деревня finds the village once per world key and caches a VillageInfo holding the
 * villager chest, the player's spot and facing, Боря's spot and an optional far spot. Each scene
 * calls вДеревне, which first reverts the previous scene through убрать, then removes food around
 * the chest via еда and places the player and Боря. One tick later it applies hunger markers,
 * satiety and the step's extra action. The extra actions (glass, pit, own chest) record what they
 * change in static fields so the next убрать can undo it.
 */
package net.jalvetra.friend.debug;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.home.Structures;
import net.jalvetra.friend.task.HungerTask;
import net.minecraft.class_1263;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7045;
import net.minecraft.class_7924;
import net.minecraft.class_8934;

/**
 * Сцены проверки «голодный Боря в деревне у поля голода».
 */
public final class Village {

    /** Поле голода: деревню ищем рядом с этой точкой. */
    private static final int X = 4650;
    /**
     * X and Z, with y 64, form the centre of the village search.
     */
    private static final int Z = -3100;
    /**
     * Radius of the ring around the villager chest on which the player's standing spot is sought.
     */
    private static final int ОТ_СУНДУКА = 13;
    /**
     * Radius of the ring for the far spot. It is measured from Боря's spot, or from the player's
     * spot when Боря got none.
     */
    private static final int ДАЛЕКО = 72;
    /**
     * Half-width in blocks of the square around the villager chest in which chests lose their
     * food.
     */
    private static final int ЧИСТИТЬ = 72;

    private Village() {
    }

    /**
     * Найденная деревня: сундук жителя, где стоишь ты и куда смотришь,
     * место Бори и место «далеко» (может быть null).
     */
    public record VillageInfo(class_2338 сундук, class_2338 ты, float смотреть,
            class_2338 боря, class_2338 далеко) {
    }

    /**
     * Cache keyed by the result of method_27983. Only successful searches are stored, so a failed
     * search is repeated on every call. A stored entry, even one with a null far spot, is never
     * recomputed while the same server keeps running.
     */
    private static final Map<class_5321<class_1937>, VillageInfo> НАЙДЕНО = new HashMap<>();
    /** Server the cached entries and scene leftovers belong to; a different server drops them. */
    private static Object серверНайдено;
    /**
     * Glass positions placed by заставить; убрать resets those that still hold glass and then
     * empties the list.
     */
    private static final List<class_2338> СТЕКЛО = new ArrayList<>();
    /**
     * Bottom of the pit dug by кадаврВЯме, or null; убрать fills it and the block above it.
     */
    private static class_2338 яма;
    /**
     * Chest placed by твойСундук, or null; убрать empties and removes it.
     */
    private static class_2338 твойСундук;

    /** Найти деревню рядом с полем голода (кэш), иначе null. */
    public static VillageInfo деревня(class_3218 мир) {
        // A cached result skips the whole search, so repeated scenes in the same world reuse the
        // same chest and spots.
        if (серверНайдено != мир.method_8503()) {
            НАЙДЕНО.clear();
            // The other save's glass, pit and own chest are forgotten, so убрать leaves this one.
            СТЕКЛО.clear();
            яма = null;
            твойСундук = null;
            серверНайдено = мир.method_8503();
        }
        VillageInfo была = НАЙДЕНО.get(мир.method_27983());
        if (была != null) {
            return была;
        }
        // If the tag is absent, the search is never attempted and the method returns null.
        class_6885.class_6888<class_3195> какие = мир.method_30349()
                .method_30530(class_7924.field_41246).method_40266(class_7045.field_37045).orElse(null);
        if (какие == null) {
            return null;
        }
        // Searches up to 100 around (4650, 64, -3100). The first element of the pair serves below
        // as the village start, and a null result means nothing matched.
        Pair<class_2338, class_6880<class_3195>> нашлось = мир.method_14178().method_12129()
                .method_12103(мир, какие, new class_2338(X, 64, Z), 100, false);
        if (нашлось == null) {
            McFriend.LOGGER.info("ПРОВЕРКА | деревни у поля голода не нашлось");
            return null;
        }
        class_2338 ц = нашлось.getFirst();
        class_2338 лучший = null;
        double ближе = Double.MAX_VALUE;
        // сундук под крышей в деревне, ближайший к её началу
        for (int cx = (ц.method_10263() >> 4) - 5; cx <= (ц.method_10263() >> 4) + 5; cx++) {
            for (int cz = (ц.method_10260() >> 4) - 5; cz <= (ц.method_10260() >> 4) + 5; cz++) {
                for (class_2586 ящик : мир.method_8497(cx, cz).method_12214().values()) {
                    class_2338 p = ящик.method_11016();
                    // A chest is skipped if it is not a class_2595, if Box.trapped reports it, if
                    // method_8311 holds for the block above (which matches the roof condition in
                    // the comment), or if it is not in a «деревня» structure.
                    if (!(ящик instanceof class_2595)
                            || Box.trapped(мир, p) || мир.method_8311(p.method_10084())
                            || !вДеревне(мир, p)) {
                        continue;
                    }
                    // Squared distance to the start decides. Because the test is strict, a tie
                    // keeps the chest found first.
                    double d = p.method_10262(ц);
                    if (d < ближе) {
                        лучший = p.method_10062();
                        ближе = d;
                    }
                }
            }
        }
        if (лучший == null) {
            McFriend.LOGGER.info("ПРОВЕРКА | в деревне у {} нет сундука в доме", ц.method_23854());
            return null;
        }
        // The player's spot lies on a ring of radius 13 around the chest, within 2 blocks of the
        // chest's height.
        class_2338 ты = суша(мир, лучший, ОТ_СУНДУКА, лучший.method_10264(), 2);
        if (ты == null) {
            McFriend.LOGGER.info("ПРОВЕРКА | у сундука деревни {} нет места тебе", лучший.method_23854());
            return null;
        }
        // Боря в двух блоках от тебя, «далеко» — в 72 блоках от него;
        // если места Боре не нашлось, он встаёт на твоё.
        class_2338 боря = суша(мир, ты, 2, ты.method_10264(), 1);
        // The far spot uses the player's height with 12 blocks of slack. A null here is cached as
        // is, and only the scenes that need it refuse to run.
        class_2338 далеко = суша(мир, боря == null ? ты : боря, ДАЛЕКО, ты.method_10264(), 12);
        VillageInfo д = new VillageInfo(лучший, ты,
                смотреть(ты, лучший), боря == null ? ты : боря,
                далеко);
        НАЙДЕНО.put(мир.method_27983(), д);
        McFriend.LOGGER.info("ПРОВЕРКА | деревня у поля голода: начало {}, сундук {}, ты {}, Боря {}, далеко {}",
                ц.method_23854(), лучший.method_23854(), ты.method_23854(),
                д.боря().method_23854(),
                далеко == null ? "нет" : далеко.method_23854());
        return д;
    }

    /** Стоит ли точка в постройке из группы «деревня». */
    private static boolean вДеревне(class_3218 мир, class_2338 p) {
        // Structures.какая is asked only when Structures.естьЧасть reports a part at the point;
        // otherwise the result is false.
        Structures.StructureInfo чья = Structures.естьЧасть(мир, p)
                ? Structures.какая(мир, p) : null;
        return чья != null && "деревня".equals(чья.группа());
    }

    /** Первое сухое место под открытым небом на круге заданного радиуса, с перепадом высоты не больше заданного. */
    private static class_2338 суша(class_3218 мир, class_2338 от, int радиус, int y, int перепад) {
        // Tries 36 angles 10 degrees apart (i·π/18) and returns the first column that fits. For
        // radius 13 from (0, 0): i=0 gives (13, 0), i=9 gives (0, 13), and i=18 gives (-13, 0).
        // With radius 0 every sample is the start column, which makes the method a single-spot
        // test.
        for (int i = 0; i < 36; i++) {
            double угол = i * Math.PI / 18;
            int x = от.method_10263() + (int) Math.round(Math.cos(угол) * радиус);
            int z = от.method_10260() + (int) Math.round(Math.sin(угол) * радиус);
            // прогрузить чанк
            мир.method_8497(x >> 4, z >> 4);
            // ноги sits at the height returned by method_8624, and под is the block just below it.
            int h = мир.method_8624(class_2902.class_2903.field_13203, x, z);
            class_2338 ноги = new class_2338(x, h, z);
            class_2338 под = ноги.method_10074();
            // A column is accepted only if its height is within перепад of y, neither block holds
            // fluid, под passes method_26206 for the upward face, and method_8311 holds at ноги.
            if (Math.abs(h - y) <= перепад && мир.method_8316(под).method_15769()
                    && мир.method_8316(ноги).method_15769()
                    && мир.method_8320(под).method_26206(мир, под, class_2350.field_11036)
                    && мир.method_8311(ноги)) {
                return ноги;
            }
        }
        return null;
    }

    private static float смотреть(class_2338 от, class_2338 на) {
        // Angle in degrees from atan2 of the negated x offset and the z offset. A target straight
        // along +z gives 0, along +x gives -90, and along -x gives 90.
        return (float) Math.toDegrees(Math.atan2(-(на.method_10263() - от.method_10263()),
                на.method_10260() - от.method_10260()));
    }

    // --- подготовка ------------------------------------------------------

    private static void убрать(class_3218 мир) {
        // Glass that has since been replaced by something else is left alone.
        for (class_2338 где : СТЕКЛО) {
            if (мир.method_8320(где).method_27852(class_2246.field_10033)) {
                мир.method_8652(где, class_2246.field_10124.method_9564(), 3);
            }
        }
        СТЕКЛО.clear();
        if (яма != null) {
            // The pit is two blocks deep, so both its bottom and the block above are reset.
            мир.method_8652(яма, class_2246.field_10566.method_9564(), 3);
            мир.method_8652(яма.method_10084(), class_2246.field_10219.method_9564(), 3);
            яма = null;
        }
        if (твойСундук != null) {
            // The chest's contents are cleared with method_5448 before the block itself is
            // replaced.
            if (мир.method_8321(твойСундук) instanceof class_1263 ящик) {
                ящик.method_5448();
            }
            мир.method_8652(твойСундук, class_2246.field_10124.method_9564(), 3);
            твойСундук = null;
        }
    }

    /** Вынуть еду из всех сундуков вокруг, затем положить хлеб в сундук жителя. */
    private static void еда(class_3218 мир, VillageInfo д, int хлеба) {
        class_2338 с = д.сундук();
        // The chunk range covers the chest ±72. A chest at x=100 gives chunks 28>>4=1 through
        // 172>>4=10. The villager chest lies inside this square, so its food is cleared too before
        // bread is added.
        for (int cx = (с.method_10263() - ЧИСТИТЬ) >> 4; cx <= (с.method_10263() + ЧИСТИТЬ) >> 4; cx++) {
            for (int cz = (с.method_10260() - ЧИСТИТЬ) >> 4; cz <= (с.method_10260() + ЧИСТИТЬ) >> 4; cz++) {
                class_2818 кусок = мир.method_8497(cx, cz);
                // Walks a copy of the block entity values, so changes made while handling chests
                // do not touch the collection being iterated.
                for (class_2586 ящикВМире : List.copyOf(кусок.method_12214().values())) {
                    if (!(ящикВМире instanceof class_2595)) {
                        continue;
                    }
                    if (ящикВМире instanceof class_8934 добыча) {
                        добыча.method_54873(null); // снять таблицу добычи, чтобы сундук не наполнился
                    }
                    class_1263 ящик = Box.at(мир, ящикВМире.method_11016());
                    if (ящик == null) {
                        continue;
                    }
                    for (int i = 0; i < ящик.method_5439(); i++) {
                        // Only items that HungerTask.можноСамому accepts are removed; all other
                        // items stay.
                        if (HungerTask.можноСамому(ящик.method_5438(i))) {
                            ящик.method_5447(i, class_1799.field_8037);
                        }
                    }
                }
            }
        }
        class_1263 ящик = Box.at(мир, с);
        // With хлеба 0 the villager chest is left without food, which the own-chest step relies
        // on.
        if (ящик == null || хлеба <= 0) {
            return;
        }
        // The bread goes into the first empty slot as one stack of size хлеба. If no slot is
        // empty, nothing is added.
        for (int i = 0; i < ящик.method_5439(); i++) {
            if (ящик.method_5438(i).method_7960()) {
                ящик.method_5447(i, new class_1799(class_1802.field_8229, хлеба));
                return;
            }
        }
    }

    // --- сцены -----------------------------------------------------------

    /** Поставить сцену в деревне: ты и Боря на местах, еда разложена, Боря голоден. */
    private static Check.SceneBuilder вДеревне(Check.SceneBuilder с,
            boolean кнопка, double сыт, int хлеба, boolean тыДалеко, Consumer<BoryaEntity> ещё) {
        // This overload builds a scene from the cached village; the boolean overload of the same
        // name tests a single point.
        VillageInfo д = деревня(с.мир);
        // The far variant needs the optional far spot. Without it the scene is left unchanged and
        // only a chat message is sent.
        if (д == null || тыДалеко && д.далеко() == null) {
            с.ты.method_7353(class_2561.method_43470("Деревни у поля проверки не нашлось, сцену не поставить."),
                    false);
            return с;
        }
        // The previous scene's glass, pit and own chest are reverted before anything new is
        // placed, so effects from different steps never pile up.
        убрать(с.мир);
        еда(с.мир, д, хлеба);
        // In the far variant the player stands on the far spot facing the chest, and Боря takes
        // the player's usual spot near the village.
        class_2338 ты = тыДалеко ? д.далеко() : д.ты();
        с.наМесте(ты, тыДалеко ? смотреть(ты, д.сундук()) : д.смотреть());
        if (кнопка) {
            с.заТобой();
        }
        class_2338 боря = тыДалеко ? д.ты() : д.боря();
        // через тик: метки голода, зверей рядом нет, заданная сытость
        return с.потом(б -> б.method_5859(боря.method_10263() + 0.5, боря.method_10264(),
                боря.method_10260() + 0.5)).через(1, б -> {
                    б.method_5780(НЕ_ЖРЕБИЙ);
                    б.method_5780(НЕ_ЗЛОС);
                    ПроверкаГолод.безЗверей(б);
                    ПроверкаГолод.сытость(б, сыт);
                    ещё.accept(б);
                });
    }

    private static void кадаврВЯме(class_3218 мир, VillageInfo д) {
        // яма за сундуком, с дальней от тебя стороны
        int dx = Integer.signum(д.сундук().method_10263() - д.ты().method_10263());
        int dz = Integer.signum(д.сундук().method_10260() - д.ты().method_10260());
        // Radius 0 checks only that one column. If it fails, the ring of radius 6 around the chest
        // is tried.
        class_2338 где = суша(мир, д.сундук().method_10069(dx * 6, 0, dz * 6), 0,
                д.сундук().method_10264(), 3);
        if (где == null) {
            где = суша(мир, д.сундук(), 6, д.сундук().method_10264(), 3);
        }
        if (где == null) {
            return;
        }
        // Two blocks below the found spot are replaced and the lower one is stored for убрать;
        // field_6071 is then spawned at that bottom block.
        class_2338 низ = где.method_10087(2);
        мир.method_8652(где.method_10074(), class_2246.field_10124.method_9564(), 3);
        мир.method_8652(низ, class_2246.field_10124.method_9564(), 3);
        яма = низ;
        class_1299.field_6071.method_47821(мир, низ, class_3730.field_16462);
    }

    /** Обставить сундук стеклом там, где воздух. */
    private static void заставить(class_3218 мир, class_2338 сундук) {
        // Covers the 3×3×2 box from the chest's level up one, excluding the chest block, so at
        // most 17 blocks become glass.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = 0; dy <= 1; dy++) {
                    class_2338 где = сундук.method_10069(dx, dy, dz);
                    // Only blocks that pass method_26215 are filled, and each one is recorded so
                    // убрать resets exactly those.
                    if ((dx != 0 || dz != 0 || dy != 0) && мир.method_8320(где).method_26215()) {
                        мир.method_8652(где, class_2246.field_10033.method_9564(), 3);
                        СТЕКЛО.add(где.method_10062());
                    }
                }
            }
        }
    }

    /** Поставить твой сундук в двух блоках от сундука деревни и положить четыре хлеба. */
    private static void твойСундук(class_3218 мир, VillageInfo д) {
        // Sides are tried in the order of field_11062. The first whose block two away passes every
        // check is used, and the method returns there.
        for (class_2350 сторона : class_2350.class_2353.field_11062) {
            class_2338 где = д.сундук().method_10079(сторона, 2);
            // The spot must pass method_26215 and stand on a block that passes method_26206 for
            // its top face. It must also fail method_8311 above, the same roof test used in
            // деревня.
            if (!мир.method_8320(где).method_26215() || !мир.method_8320(где.method_10074())
                    .method_26206(мир, где.method_10074(), class_2350.field_11036)
                    || мир.method_8311(где.method_10084())) {
                continue;
            }
            // The finally block makes ставитКончил run even if placing the block throws, so the
            // two Placed calls always come in pairs.
            Placed.ставитНачал();
            try {
                мир.method_8652(где, class_2246.field_10034.method_9564(), 3);
            } finally {
                Placed.ставитКончил();
            }
            твойСундук = где.method_10062();
            class_1263 ящик = Box.at(мир, где);
            if (ящик != null) {
                // Four bread go into slot 0. If Box.at finds no container, the chest stays empty
                // but is still recorded for cleanup.
                ящик.method_5447(0, new class_1799(class_1802.field_8229, 4));
            }
            return;
        }
        McFriend.LOGGER.info("ПРОВЕРКА | у сундука деревни {} негде поставить твой сундук",
                д.сундук().method_23854());
    }

    /** Место для дома Бори в 120 блоках от сундука деревни, иначе null. */
    private static class_2338 домДалеко(class_3218 мир, VillageInfo д) {
        // A ring of radius 120 around the villager chest with up to 16 blocks of height
        // difference; null if none of the 36 samples fit.
        class_2338 где = суша(мир, д.сундук(), 120, д.сундук().method_10264(), 16);
        return где == null ? null : где;
    }

    // --- пункты ----------------------------------------------------------

    public static final List<Check.CheckStep> ПУНКТЫ = List.of(
            // --- деревня -------------------------------------------------
            new Check.CheckStep("Деревня: с кнопкой ворует",
                    "Ты в настоящей деревне, перед тобой дом жителя. «Иди за мной» нажата, "
                            + "Боря голоден, своей еды и зверей рядом нет. В сундуке этого дома хлеб. "
                            + "Стой и смотри.",
                    "«Схожу поесть, догоню», идёт в дом к сундуку. У сундука говорит, что от "
                            + "голода ворует еду у жителей, например «прости, житель. я очень голодный, "
                            + "возьму немного еды.». Берёт хлеб, ест, возвращается к тебе: «всё, поел».",
                    с -> вДеревне(с, true, 4, 4, false, б -> {})),
            new Check.CheckStep("Деревня: с кнопкой, злой у дома",
                    "Ты в деревне, перед тобой дом жителя, в его сундуке хлеб. «Иди за мной» нажата, "
                            + "Боря голоден. У дома в яме сидит кадавр: злой, днём не горит, вылезти "
                            + "не может. Стой и смотри.",
                    "В дом за едой не идёт: у дома злой. Просит еду у тебя.",
                    с -> вДеревне(с, true, 4, 4, false,
                            б -> кадаврВЯме((class_3218) б.method_37908(), деревня((class_3218) б.method_37908())))),
            new Check.CheckStep("Деревня: с кнопкой, дождь",
                    "Ты в деревне, перед тобой дом жителя, в его сундуке хлеб. «Иди за мной» нажата, "
                            + "Боря голоден. Идёт дождь. Стой и смотри.",
                    "В дом за едой не идёт: в дождь злые бродят и днём. В дом жителя за едой не заходит.",
                    с -> вДеревне(с, true, 4, 4, false, б -> {
                        // The weather call goes to the server's method_30002 world. The rain level
                        // is then forced only on Боря's world, and Check.погодаТебе is called with
                        // true.
                        б.method_5682().method_30002().method_27910(0, 24000, true, false);
                        ((class_3218) б.method_37908()).method_8519(1f); // дождь сразу в полную силу
                        Check.погодаТебе(б.method_5682(), true);
                    })),
            new Check.CheckStep("Деревня: с кнопкой, до сундука не дойти",
                    "Ты в деревне, перед тобой дом жителя, в его сундуке хлеб, но сундук заставлен "
                            + "стеклом. «Иди за мной» нажата, Боря голоден. Стой и смотри.",
                    "Идёт к сундуку, дойти не может. Через 15 секунд бросает, возвращается к тебе "
                            + "и просит еду у тебя. К этому сундуку 5 минут больше не идёт.",
                    с -> вДеревне(с, true, 4, 4, false,
                            б -> заставить((class_3218) б.method_37908(), деревня((class_3218) б.method_37908()).сундук()))),
            new Check.CheckStep("Деревня: с кнопкой, злой пришёл в поход",
                    "Ты в деревне, перед тобой дом жителя, в его сундуке хлеб. «Иди за мной» нажата, "
                            + "Боря голоден. Когда он пойдёт к дому, рядом с ним появится кадавр. Стой и смотри.",
                    "Как только рядом злой, бросает поход за едой и сразу возвращается к тебе: не домой "
                            + "и не в нору. Злого не стало (ушёл или убили), а он всё ещё голоден: снова идёт к сундуку.",
                    с -> вДеревне(с, true, 4, 4, false,
                            б -> Check.ждать(кто -> кто.tasks().now().contains("ворует"), кто -> {
                                // Runs once Боря's current tasks include «ворует», that is, once
                                // he has set off for the chest.
                                class_3218 мир = (class_3218) кто.method_37908();
                                // The spawn point is sought on an 8-block ring around Боря within
                                // 3 blocks of his height. If none fits, it falls back to 8 blocks
                                // along +x from him.
                                class_2338 где = суша(мир, кто.method_24515(), 8, кто.method_31478(), 3);
                                class_1299.field_6071.method_47821(мир,
                                        где == null ? кто.method_24515().method_10069(8, 0, 0) : где,
                                        class_3730.field_16462);
                            }))),
            new Check.CheckStep("Деревня: без кнопки ворует",
                    "Ты в деревне, перед тобой дом жителя, в его сундуке хлеб. Кнопка не нажата, "
                            + "Боря голоден, своей еды и зверей рядом нет. Стой и смотри.",
                    "Идёт в дом к сундуку и у сундука говорит, что от голода ворует еду у жителей. "
                            + "Берёт хлеб, ест. «Схожу поесть» и «всё, поел» не говорит: кнопки нет.",
                    с -> вДеревне(с, false, 4, 4, false, б -> {})),
            new Check.CheckStep("Деревня: совсем голоден, дом далеко",
                    "Боря в деревне у дома жителя, совсем голоден, кнопка не нажата. Его дом в 120 "
                            + "блоках, ты в 70 блоках от Бори. Через 5 секунд можешь подойти посмотреть.",
                    "Не идёт домой, а сперва ворует еду в доме жителя рядом: у сундука фраза, ест.",
                    с -> {
                        // деревня is cached, so this call and the one inside вДеревне return the
                        // same village. The home is moved only when both the village and a spot
                        // 120 blocks away exist.
                        VillageInfo д = деревня(с.мир);
                        class_2338 дом = д == null ? null : домДалеко(с.мир, д);
                        if (дом != null) {
                            с.домик(дом);
                        }
                        // Uses satiety 2.5 and the far variant. The returned scene is discarded
                        // here, so a missing village produces only the chat message.
                        вДеревне(с, false, 2.5, 4, true, б -> {});
                    }),
            new Check.CheckStep("Деревня: твой сундук",
                    "Ты в деревне, «Иди за мной» нажата, Боря голоден. В доме жителя рядом с его "
                            + "сундуком стоит сундук, который поставил ты, в нём хлеб. В сундуке жителя еды нет. Стой и смотри.",
                    "Идёт к твоему сундуку, берёт хлеб, ест. Фразы о том, что ворует у жителей, нет: сундук твой.",
                    с -> вДеревне(с, true, 4, 0, false, б -> твойСундук((class_3218) б.method_37908(), деревня((class_3218) б.method_37908())))),

            // --- голод в дороге ------------------------------------------
            new Check.CheckStep("Голод: с кнопкой, ждёт ответа на ходу",
                    "«Иди за мной» нажата, он голоден, еды нигде нет. Он спросит еду. Не отвечай, "
                            + "а иди от него блоков на 30, потом ещё.",
                    "Ждёт ответа и идёт за тобой, а не стоит на месте. Всё время, пока ждёт, над полоской «Боря ждёт ответа: нажми R». Через 10 секунд без ответа: «ну ладно...».",
                    с -> ПроверкаГолод.голодный(с, 4, б -> б.method_5780(Village.НЕ_ЗЛОС)).заТобой()));

    /**
     * The two marker strings are added to Боря one tick into each village scene; the last step
     * adds only НЕ_ЗЛОС. As constant strings they are inlined, so declaring them after ПУНКТЫ
     * cannot give the lambdas a null.
     */
    private static final String НЕ_ЖРЕБИЙ = "голод_без_жребия";
    private static final String НЕ_ЗЛОС = "голод_без_обхода";
}
