/*
 * Manual test scenarios for Боря, kept as an ordered list of Check.CheckStep entries, each with a
 * title, instructions, the expected result and a lambda that builds the scene. Most scenes go
 * through рядом or далеко, which first tidy two fixed spots with прибрать and then place Боря next
 * to you or about 240 blocks away. Helpers reposition him, reload chunks around him with
 * разбудить, clear his былРядом flag, or spawn props such as items, an arrow, a boat, a minecart,
 * orbs or a campfire. Every ground height is taken from рельеф, so each spot must have its chunk
 * loaded before it is queried.
 */
package net.jalvetra.friend.debug;

import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.OwnLoading;
import net.jalvetra.friend.mind.Settings;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_1542;
import net.minecraft.class_1667;
import net.minecraft.class_1688;
import net.minecraft.class_1690;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

/**
 * Ручные проверки Бори: у каждого пункта название, что сделать, что должно
 * получиться, и подготовка сцены.
 */
public final class ПроверкаДвенадцатое {
    /**
     * Private constructor, so the class is only a holder for static scenes and helpers.
     */
    private ПроверкаДвенадцатое() {
    }

    /**
     * Fixed world spots for the scenes. From СУША to ДАЛЬ is 238 blocks in x and 12 in z, about
     * 238.3 blocks, which is the "240 blocks to the west" the texts promise.
     */
    static final int ПОЛЕ_X = 4780, ПОЛЕ_Z = -3100;
    static final int СУША_X = 4604, СУША_Z = -2876;
    static final int ДАЛЬ_X = 4366, ДАЛЬ_Z = -2888;
    /**
     * У_МОРЯ lies 209 blocks further along z than ДЕРЕВО and 18 blocks off in x, which gives the
     * "210 blocks" of the tree scene.
     */
    static final int У_МОРЯ_X = 1785, У_МОРЯ_Z = -626;
    static final int ОЗЕРО_X = 4600, ОЗЕРО_Z = -3150;
    // то самое дерево на острове, под ним стоит Боря
    static final class_2338 ДЕРЕВО = new class_2338(1803, 70, -835);

    /** Пункты проверки по порядку. */
    public static final List<Check.CheckStep> ПУНКТЫ = List.of(

                new Check.CheckStep("Проверка: еда от тебя, пока ищет зверя",
                        "Боря голоден и ищет зверя, зверей вокруг нет. У тебя 4 жареные курицы. Подойди к Боре, "
                                + "пока он ищет, и кинь ему одну (Q), глядя на него, хоть на бегу.",
                        "Бросает искать, идёт к курице и сразу берёт её, благодарит и ест. Пока ты не кинул, "
                                + "ходит по округе, ищет зверя.",
                        s -> ПроверкаГолод.голодный(s, 4.0,
                                аг -> ПроверкаДвенадцатое.тебе(s, new class_1799(class_1802.field_8544, 4)))),

                new Check.CheckStep("Проверка: долго шёл к тебе",
                        "Боря в 70 блоках к западу от тебя и будто уже 10 минут идёт к тебе. «Иди за мной» включена. "
                                + "Стой на месте и жди, пока он дойдёт.",
                        "Идёт к тебе (может незаметно появиться поближе). Подойдя, радостно говорит, что долго шёл, "
                                + "например «Наконец-то мы вместе! Я так скучал.». Один раз.",
                        s -> s.поле(ПОЛЕ_X, ПОЛЕ_Z, 70).заТобой()
                                .через(5, аг -> аг.разлука().врозь(12_040L))),

                new Check.CheckStep("Проверка: под деревом после дождя",
                        "Боря под тем самым деревом из игры, на острове. Ты на берегу в 210 блоках к югу. "
                                + "Идёт дождь, «Иди за мной» включена. Через 15 секунд дождь кончится. Открой окно на H и смотри.",
                        "Кончился дождь, и Боря сразу выходит из-под дерева и идёт к тебе, дальше плывёт: в окне "
                                + "«Где он: в N блоках от тебя», и N становится меньше. На месте не стоит.",
                        ПроверкаДвенадцатое::подДеревом),

                new Check.CheckStep("Проверка: окно H, Боря издалека",
                        "Боря в 240 блоках к западу и идёт к тебе, «Иди за мной» включена. Открой окно на H и смотри минуту.",
                        "Боря в окне идёт ровно, без рывков. Голова смотрит туда, куда он идёт, а не в твою сторону. В рамке "
                                + "«Где он: в N блоках от тебя», N становится меньше.",
                        s -> далеко(s).заТобой()
                                .через(3, ПроверкаДвенадцатое::неБылРядом)),

                new Check.CheckStep("Проверка: окно H, Боря под водой",
                        "Боря нырнул в озеро прямо у тебя. Сразу открой окно на H. Пока он глубоко, камера окна под водой; "
                                + "у поверхности опусти её мышью.",
                        "Камера окна под водой: всё в синей дымке цвета воды, как в игре, видно ближе, неба нет. Сперва "
                                + "темнее и гуще, через несколько секунд светлее, как у тебя, когда ныряешь. Борю видно. "
                                + "Камера над водой: Борю видно сквозь воду, круглой дыры в воде нет.",
                        s -> s.уОзера(ОЗЕРО_X, ОЗЕРО_Z).через(10, аг -> {
                            // The lake's height is read only when the delayed step runs, after
                            // уОзера has set up the scene.
                            int y = рельеф(s.мир, ОЗЕРО_X, ОЗЕРО_Z);
                            // Puts Боря 4 blocks below that height and 6 blocks toward negative z
                            // from the lake point, so he starts submerged near you.
                            аг.method_5859(ОЗЕРО_X + 0.5, y - 4, ОЗЕРО_Z - 6 + 0.5);
                        })),

                new Check.CheckStep("Проверка: окно H, вещи рядом с Борей",
                        "Боря рядом и ждёт. Вокруг него вещи на земле, стрела, лодка, вагонетка и шарики опыта. "
                                + "Открой окно на H, покрути камеру мышью.",
                        "В окне видно и вещи на земле (крутятся), и стрелу, и лодку, и вагонетку, и шарики опыта. "
                                + "Мир в окне виден дальше, чем раньше: до 30 блоков от Бори, потом дымка.",
                        s -> рядом(s, 6).подождиМеня()
                                .через(20, ПроверкаДвенадцатое::вещиВокруг)),

                new Check.CheckStep("Проверка: окно H, вещи у Бори издалека",
                        "Боря в 240 блоках к западу, ждёт на месте, вокруг него вещи на земле, стрела, лодка, вагонетка "
                                + "и шарики опыта. Открой окно на H.",
                        "Всё то же видно и издалека: вещи на земле, стрела, лодка, вагонетка, шарики опыта; Боря стоит "
                                + "ровно, без рывков.",
                        s -> далеко(s).подождиМеня()
                                .через(40, ПроверкаДвенадцатое::вещиВокруг)),

                new Check.CheckStep("Проверка: окно H, частицы рядом",
                        "Боря рядом и ждёт, в двух шагах от него горит костёр. В руке у тебя лопата. Открой окно на H, "
                                + "посмотри на дым, потом закрой окно, вскопай пару блоков земли рядом с Борей и снова "
                                + "открой окно.",
                        "В окне виден дым костра. Когда копаешь рядом с Борей, в окне видно, как летят крошки земли "
                                + "(открой окно сразу после удара).",
                        s -> рядом(s, 4).подождиМеня().вРуку(class_1802.field_8699)
                                .через(20, ПроверкаДвенадцатое::костёр)),

                new Check.CheckStep("Проверка: окно H, частицы у Бори издалека",
                        "Боря в 240 блоках к западу, ты будто отпустил его там кнопкой «Можешь не ходить за мной». "
                                + "У него мало земли, дома нет: он копает себе землю тут же. Открой окно на H и смотри, "
                                + "пока копает.",
                        "Видно, как от его лопаты летят крошки земли, и они не чёрные. Пузыри и брызги в воде издалека "
                                + "пока не видны: их игра делает у себя, сервер про них не знает.",
                        s -> рядом(s, 6).потом(аг -> {
                            // Order matters here: move far away first, then give 5 blocks, mark
                            // him released, clear былРядом, and only then call тик once, so that
                            // tick acts on the fully prepared state.
                            вдаль(s.мир, аг, ДАЛЬ_X, ДАЛЬ_Z);
                            BoryaScenarios2.блоки(аг, 5);
                            аг.запасБлоков().отпустил();
                            неБылРядом(аг);
                            аг.запасБлоков().тик(аг);
                        })));

    /**
     * Both spots are cleaned every time, so a near scene and a far scene that follow each other
     * both start without leftover props. СУША is cleaned 3 blocks off in x.
     */
    private static Check.SceneBuilder рядом(Check.SceneBuilder s, int между) {
        прибрать(s.мир, СУША_X - 3, СУША_Z);
        прибрать(s.мир, ДАЛЬ_X, ДАЛЬ_Z);
        return s.поле(СУША_X, СУША_Z, между);
    }

    private static Check.SceneBuilder далеко(Check.SceneBuilder s) {
        // No separate cleanup is needed for the far spot, because рядом has already run прибрать
        // at ДАЛЬ before вдаль moves Боря there.
        return рядом(s, 6).потом(аг -> вдаль(s.мир, аг, ДАЛЬ_X, ДАЛЬ_Z));
    }

    /**
     * Убирает вокруг точки выпавшие вещи, стрелы, лодки, вагонетки и опыт,
     * гасит костры у поверхности и досыпает землю до высоты генератора.
     */
    static void прибрать(class_3218 mir, int cx, int cz) {
        // Shifting right by 4 turns block coordinates into the chunk index, so the chunk is loaded
        // before its entities and heights are read.
        mir.method_8497(cx >> 4, cz >> 4);
        // The entity box is ±12 blocks around the point and covers the world's full height range.
        var в = new class_238(cx - 12, mir.method_31607(), cz - 12, cx + 12, mir.method_31600(), cz + 12);
        for (class_1297 е : mir.method_8390(class_1297.class, в,
                e -> e instanceof class_1542
                        || e instanceof class_1667
                        || e instanceof class_1690
                        || e instanceof class_1688
                        || e instanceof class_1303)) {
            // Each matching entity is removed right away. The query result is a list, so removing
            // entities does not disturb the loop.
            е.method_31472();
        }
        // Terrain work covers a 21×17 block area (dx −10..10, dz −8..8), which is 357 columns,
        // smaller than the entity box.
        for (int dx = -10; dx <= 10; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                int x = cx + dx, z = cz + dz;
                // было is the height the chunk generator would produce for this column. It is
                // compared below with the current height to find dug-out ground.
                int было = mir.method_14178().method_12129()
                        .method_16397(x, z, class_2902.class_2903.field_13195,
                                mir, mir.method_14178().method_41248());
                int стало = рельеф(mir, x, z);
                // Checks the three blocks around the current surface. Any block of the kind костёр
                // places is cleared, which also removes fires left by the earlier particle scene.
                for (int y = стало - 1; y <= стало + 1; y++) {
                    var p = new class_2338(x, y, z);
                    if (mir.method_8320(p).method_27852(class_2246.field_17350))
                        mir.method_8652(p, class_2246.field_10124.method_9564(), 3);
                }
                // Fills from the current surface up to было − 1. For example, current height 64
                // and было 67 fill y = 64, 65 and 66, and only 66 gets the top-layer block. If the
                // surface is at or above было, nothing is placed.
                for (int y = рельеф(mir, x, z); y < было; y++)
                    mir.method_8652(new class_2338(x, y, z), y == было - 1
                            ? class_2246.field_10219.method_9564() : class_2246.field_10566.method_9564(), 3);
            }
        }
    }

    static void вдаль(class_3218 mir, BoryaEntity аг, int x, int z) {
        // The target chunk is loaded first so that рельеф returns the real ground height at x, z
        // rather than an unloaded column.
        mir.method_8497(x >> 4, z >> 4);
        // The half-block offsets centre Боря in the block column.
        аг.method_5859(x + 0.5, рельеф(mir, x, z), z + 0.5);
        аг.method_18799(class_243.field_1353);
        // Must run after the move, because разбудить takes the chunk from his current position.
        разбудить(mir, аг);
    }

    /** Грузит куски вокруг Бори и ставит на его кусок билет, чтобы он тикал. */
    static void разбудить(class_3218 mir, BoryaEntity аг) {
        // A 5×5 ring of chunks around his chunk is loaded, and then a ticket of type
        // OwnLoading.БУДИЛЬНИК is set on it at the level from Settings, keeping him ticking far
        // from you.
        class_1923 кусок = аг.method_31476();
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++) mir.method_8497(кусок.field_9181 + dx, кусок.field_9180 + dz);
        mir.method_14178()
                .method_17297(OwnLoading.БУДИЛЬНИК, кусок, Settings.get().ownLoading(), кусок);
    }

    /** Боря под деревом на острове, ты на берегу, идёт дождь. */
    private static void подДеревом(Check.SceneBuilder s) {
        class_3218 mir = s.мир;
        // Both the tree chunk and the shore chunk are loaded before any height query or placement.
        mir.method_8497(ДЕРЕВО.method_10263() >> 4, ДЕРЕВО.method_10260() >> 4);
        mir.method_8497(У_МОРЯ_X >> 4, У_МОРЯ_Z >> 4);
        // You stand on the shore surface at a yaw of 180.
        s.наМесте(new class_2338(У_МОРЯ_X, рельеф(mir, У_МОРЯ_X, У_МОРЯ_Z), У_МОРЯ_Z), 180f);
        mir.method_27910(0, 300, true, false); // дождь на 300 тиков, 15 секунд
        // The move to the tree happens in the потом step after заТобой, so following is already on
        // when he appears under the tree. The flag is cleared and the chunks are woken from the
        // new position.
        s.заТобой().потом(аг -> {
            аг.method_5859(ДЕРЕВО.method_10263() + 0.5, ДЕРЕВО.method_10264(),
                    ДЕРЕВО.method_10260() + 0.5);
            неБылРядом(аг);
            разбудить(mir, аг);
        });
    }

    static void костёр(BoryaEntity аг) {
        // Does nothing when the entity is not in a server world, which is also how mir is
        // obtained.
        if (!(аг.method_37908() instanceof class_3218 mir)) return;
        // The block goes 2 blocks along +x from Боря, at his feet level.
        class_2338 где = class_2338.method_49637(аг.method_23317() + 2, аг.method_23318(), аг.method_23321());
        mir.method_8652(где, class_2246.field_17350.method_9564(), 3);
    }

    static void вещиВокруг(BoryaEntity аг) {
        if (!(аг.method_37908() instanceof class_3218 mir)) return;
        double x = аг.method_23317(), z = аг.method_23321();
        // All props are placed relative to the ground height under his floored position.
        int y = рельеф(mir, (int) Math.floor(x), (int) Math.floor(z));
        var items = new class_1799[] {
                new class_1799(class_1802.field_8176, 3),
                new class_1799(class_1802.field_8620, 2),
                new class_1799(class_1802.field_8511),
                new class_1799(class_1802.field_8606, 2) };
        for (int i = 0; i < items.length; i++) {
            // The angles 0, π/2, π and 3π/2 put the four stacks on a circle of radius 3. For
            // example, i = 1 gives cos ≈ 0 and sin = 1, so the stack lands at (x, z+3).
            double угол = i * Math.PI / 2;
            var вещь = new class_1542(mir,
                    x + 3 * Math.cos(угол), y + 0.5, z + 3 * Math.sin(угол), items[i], 0, 0.1, 0);
            вещь.method_6982(12000);
            mir.method_8649(вещь);
        }
        var стрела = new class_1667(class_1299.field_6122, mir);
        стрела.method_5814(x - 4, y + 3, z + 1);
        // The velocity (0, −1, 0) drops the arrow straight down from 3 blocks above ground.
        стрела.method_18800(0, -1, 0);
        mir.method_8649(стрела);
        var лодка = class_1299.field_6121.method_5883(mir);
        // method_5883 can return null, and in that case the boat is simply not spawned. The same
        // holds for the minecart below.
        if (лодка != null) {
            лодка.method_5808(x + 5, y, z - 3, 30, 0);
            mir.method_8649(лодка);
        }
        var вагонетка = class_1299.field_6096.method_5883(mir);
        if (вагонетка != null) {
            вагонетка.method_5808(x - 5, y, z - 3, 0, 0);
            mir.method_8649(вагонетка);
        }
        // The four orbs sit in a row at z+4, with x offsets +1.5, +0.5, −0.5 and −1.5. The last
        // argument is 3 + 5i, which gives 3, 8, 13 and 18.
        for (int i = 0; i < 4; i++)
            mir.method_8649(new class_1303(mir, x + 1.5 - i, y + 0.3, z + 4, 3 + i * 5));
    }

    /** Снимает у Бори закрытый флаг былРядом через отражение. */
    static void неБылРядом(BoryaEntity аг) {
        // Reflection depends on the field name staying "былРядом". If the field is missing or not
        // accessible, only a warning is logged, and the scene continues with the flag unchanged.
        try {
            var поле = BoryaEntity.class.getDeclaredField("былРядом");
            поле.setAccessible(true);
            поле.setBoolean(аг, false);
        } catch (ReflectiveOperationException e) {
            McFriend.LOGGER.warn("ПРОВЕРКА | былРядом не снять: {}", e.toString());
        }
    }

    private static void тебе(Check.SceneBuilder s, class_1799 что) {
        // The stack is added to the inventory of the scene's player, s.ты.
        s.ты.method_31548().method_7394(что);
    }

    /**
     * Current surface height from the field_13203 heightmap. прибрать uses it as the "now" height
     * against the generator's field_13195 value.
     */
    private static int рельеф(class_3218 mir, int x, int z) {
        return mir.method_8624(class_2902.class_2903.field_13203, x, z);
    }
}
