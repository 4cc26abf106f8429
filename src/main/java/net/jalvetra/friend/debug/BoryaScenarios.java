/*
 * Holds three lists of check steps (ground, sword, food). Each step pairs a title, an instruction
 * for the player and the expected behaviour with a function that prepares the scene on a
 * Check.SceneBuilder. The scene functions set world and player state on the builder directly.
 * Borya's own state is set later, in callbacks given to потом or ПроверкаГолод.голодный that
 * receive the BoryaEntity. Delayed follow-ups are scheduled through Check.через in ticks, and
 * every change is logged with the ПРОВЕРКА prefix.
 */
package net.jalvetra.friend.debug;

import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.skills.OpenSkills;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3730;

// Сценарии проверки б21
final class BoryaScenarios {

    private BoryaScenarios() {}

    /**
     * Only X and Z are used; the height is always recomputed from the terrain, so the 0 here has
     * no effect.
     */
    static final class_2338 HOUSE_POS = new class_2338(4423, 0, -3103);

    static final List<Check.CheckStep> ЗМ = List.of(
        new Check.CheckStep(
            "Земля: в доме, места нет",
            "Ты в домике, Боря рядом. Земли у него нет, своего места для ямы он ещё не знает. Стой и смотри.",
            "Через несколько секунд говорит, что идёт за землёй, и сам выходит в дверь, не дожидаясь, пока случайно побредёт к ней. Идёт дальше 32 блоков от домика и копает там яму.",
            s -> inHouse(s, false)),
        new Check.CheckStep(
            "Земля: в доме, идёт дождь",
            "Ты в домике, Боря рядом. Земли у него нет, своего места он не знает. Идёт дождь, через 30 секунд кончится сам. Стой и смотри.",
            "Пока льёт, Боря в домике, за землёй не идёт. Дождь кончился: через несколько секунд говорит, что идёт за землёй, и выходит в дверь.",
            s -> inHouse(s, true)));

    static final List<Check.CheckStep> МЧ = List.of(
        new Check.CheckStep(
            "Меч: с «Иди за мной» подошёл и кинул",
            "Нажата «Иди за мной», Боря стоит рядом. У тебя в руке каменный меч, а каменным Боря не умеет. Подойди к нему поближе и сразу кинь меч (Q).",
            "Берёт меч в левую руку, вытягивает руку и глядит на меч. Говорит, что таким не умеет, и на слове «Держи» кидает меч тебе. В чате: «Боря пока не умеет этим мечом».",
            s -> equipSword(s)));

    static final List<Check.CheckStep> НЕ = List.of(
        new Check.CheckStep(
            "Найди еды: чуть голоден, своё не влезает",
            "Боря чуть голоден, в мешке у него жареная свинина, как у тебя в игре. Нажми R, «Попросить», «Найди еды». Смотри.",
            "Отвечает, что сходит, и сразу несёт тебе свинину из мешка: «держи, принёс.» На месте не стоит. Сам свинину не ест: она в него целиком не влезает.",
            s -> ПроверкаГолод.голодный(s, 6.4, b -> {
                // Energy is set to full so that hunger alone decides this case; slot 0 of the bag
                // gets 8 of the food item.
                setEnergy(b, 10.0);
                b.bag().method_5447(0, new class_1799(class_1802.field_8261, 8));
            })),
        new Check.CheckStep(
            "Найди еды: без сил",
            "Боря сыт, но очень устал. Вокруг коровы. Нажми R, «Попросить», «Найди еды». Через минуту сцена вернёт ему силы, будто он отдохнул: открой колесо снова и нажми «Найди еды» ещё раз.",
            "Первый раз отказывает: сил нет (фраза про усталость, лицо грустное), и никуда не идёт. В колесе «Найди еды» серая: «Боря устал». Через минуту кнопка снова белая; нажал — отвечает, что сходит, и идёт охотиться.",
            s -> ПроверкаГолод.голодный(s, 8.0, b -> {
                // Energy 2 is the "very tired" state this step expects; 20 * 60 ticks later (one
                // minute at 20 ticks per second) it is raised to 5.
                setEnergy(b, 2.0);
                spawnCows(b);
                Check.через(20 * 60, b2 -> {
                    setEnergy(b2, 5.0);
                    McFriend.LOGGER.info("ПРОВЕРКА | б21: силы вернул, 5 — будто отдохнул");
                });
            })));

    /**
     * The house and the player's spot are placed while the scene is built, but Borya's blocks,
     * satiety and position are only set in the потом callback, once the entity exists.
     */
    private static Check.SceneBuilder inHouse(Check.SceneBuilder s, boolean дождь) {
        class_3218 world = s.мир;
        int x = HOUSE_POS.method_10263();
        int z = HOUSE_POS.method_10260();
        int y = GroveTerrain.рельеф(world, x, z);
        s.домик(HOUSE_POS);
        s.наМесте(new class_2338(x - 1, y, z + 1), -135f);
        // Rain starts before Borya appears, so he never sees clear weather in the rainy variant.
        if (дождь) setWeather(world, true);

        return s.потом(b -> {
            BoryaScenarios2.блоки(b, 0);
            ПроверкаГолод.сытость(b, 10.0);
            // With HOUSE_POS this puts Borya at 4424.5, y, -3103.5, which is block 4424, y, -3104,
            // matching the x + 1 and z - 1 in the log.
            b.method_5859(x + 1.5, y, z - 0.5);
            // The rain stops 600 ticks (30 s) after Borya is set up, not after the scene is built.
            if (дождь) Check.через(20 * 30, b2 -> setWeather((class_3218) b2.method_37908(), false));
            McFriend.LOGGER.info("ПРОВЕРКА | б21: Боря в домике {} {} {}, земли нет{}",
                x + 1, y, z - 1, дождь ? ", дождь 30 с" : "");
        });
    }

    private static Check.SceneBuilder equipSword(Check.SceneBuilder s) {
        // The skill is toggled only while it is open, so after this call it is always closed and a
        // stone sword is one Borya cannot use.
        if (OpenSkills.открыт("fight", "м2")) {
            OpenSkills.переключить("fight", "м2");
            McFriend.LOGGER.info("ПРОВЕРКА | б21: навык каменного меча (м2) закрыл");
        }
        // The sword goes into the player's currently selected hotbar slot, replacing whatever was
        // there.
        s.ты.method_31548().method_5447(s.ты.method_31548().field_7545, new class_1799(class_1802.field_8528)); // каменный меч

        return ПроверкаГолод.голодный(s, 10.0, b -> setEnergy(b, 10.0)).заТобой();
    }

    private static void setEnergy(BoryaEntity b, double сколько) {
        b.meters().set("энергия", сколько);
    }

    private static void spawnCows(BoryaEntity b) {
        class_3218 world = (class_3218) b.method_37908();
        // Offsets are in blocks, all toward negative X. For Borya at block 100, 50, the first cow
        // lands at 90, 52.
        int[][] где = {{-10, 2}, {-12, -4}, {-14, 6}, {-9, -8}, {-16, 0}};
        for (int[] к : где) {
            int x = b.method_31477() + к[0];
            int z = b.method_31479() + к[1];
            // Each cow stands on the heightmap top at its column, so uneven ground does not bury
            // or float it.
            int y = world.method_8624(class_2902.class_2903.field_13203, x, z);
            class_1299.field_6085.method_47821(world, new class_2338(x, y, z), class_3730.field_16462);
        }
    }

    private static void setWeather(class_3218 world, boolean льёт) {
        // The overworld is always used, whatever world was passed in.
        class_3218 overworld = world.method_8503().method_30002();
        if (льёт) overworld.method_27910(0, 24000, true, false);
        else { overworld.method_27910(24000, 0, false, false); overworld.method_8519(0f); }
        // The player is told about the weather change separately from the world state.
        Check.погодаТебе(world.method_8503(), льёт);
        McFriend.LOGGER.info("ПРОВЕРКА | б21: дождь {}", льёт ? "пошёл" : "кончился");
    }
}
