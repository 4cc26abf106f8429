/*
 * Builds underground test scenes for Borya: a tunnel cut into a solid stone block, and a hall
 * reset to a fixed layout with ore, wall niches, a 2×2 pond and an optional light block. Each
 * scene loads the surrounding 5×5 chunks, rewrites blocks, turns exposed ore into stone and
 * removes mobs. It then places itself through встать, which turns the mining skill on and moves to
 * the nearest standable cell if needed. Steps that need Borya run in the builder's потом callback.
 * Mob scenes open niches, spawn AI-less mobs and schedule their sounds with BoryaCheck.через.
 */
package net.jalvetra.friend.debug;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.skills.FightProgress;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.task.UndergroundOreFinder;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_7923;

/**
 * Сцены проверок под землёй: тоннель и зал с рудой, нишами и прудом.
 */
public final class CaveLandmarks {

    // ===== Тоннель =====
    static final class_2338 ВХОД = new class_2338(4373, 58, -3113);
    /**
     * Anchor of the tunnel scene: chunk loading, ore stripping (radius 12) and mob removal (radius
     * 32) all centre here.
     */
    static final class_2338 ТОННЕЛЬ_ОТ = new class_2338(4357, 55, -3115);
    /**
     * Hall centre: chunks, ore stripping (radius 20) and mob removal (radius 32) centre here, and
     * its Y of 51 fixes the floor strip level in зал.
     */
    static final class_2338 ЗАЛ = new class_2338(4356, 51, -3108);
    /** Где встаёт Боря в зале. */
    static final class_2338 ЗАЛ_БОРЯ = new class_2338(4358, 51, -3107);
    /** Потолок над центром зала: здесь светящийся блок, если сцене нужен свет. */
    static final class_2338 ЗАЛ_СВЕТ = new class_2338(4356, 56, -3108);
    /**
     * Every hall build resets this cell to stone; only руда then puts the scene's ore block back.
     */
    public static final class_2338 ЗАЛ_РУДА = new class_2338(4363, 52, -3108); // сюда кладётся руда сцены
    /** Место угля; при сборке зала закладывается камнем. */
    static final class_2338 ЗАЛ_УГОЛЬ = new class_2338(4356, 52, -3115);
    /** Природные блоки зала: при сборке возвращаются в камень. */
    static final List<class_2338> ЗАЛ_ПРИРОДНАЯ = List.of(
            new class_2338(4346, 48, -3112), new class_2338(4351, 47, -3100),
            new class_2338(4358, 53, -3114), new class_2338(4359, 54, -3113));
    /** Ниши в стенах зала, откуда выходят мобы. */
    public static final List<class_2338> ЗАЛ_НИШИ = List.of(
            new class_2338(4364, 51, -3110), new class_2338(4364, 51, -3103),
            new class_2338(4363, 51, -3101), new class_2338(4358, 51, -3116));
    /** Угол пруда 2×2 в зале. */
    public static final class_2338 ЗАЛ_ПРУД = new class_2338(4356, 51, -3111);
    /** Уступ: место Бори в зале, вокруг расчищается воздух. */
    static final class_2338 УСТУП = ЗАЛ_БОРЯ;
    /** Столбик из трёх блоков, при сборке зала расчищается. */
    public static final class_2338 СТОЛБИК_РУДА = new class_2338(4351, 51, -3107);
    /** Верх столба под лозу: пять блоков вниз от него расчищаются. */
    public static final class_2338 ЗАЛ_ЛОЗА = new class_2338(4352, 55, -3105);

    // Комнатка в стене зала; при сборке зала закладывается камнем.
    public static final class_2338 КОМНАТКА = new class_2338(4356, 51, -3120);

    // ===== Тестовая механика =====

    /** Прогрузить чанки 5×5 вокруг места. */
    static void прогрузить(class_3218 мир, class_2338 где) {
        // Block coordinates shift right by 4 to chunk coordinates, and the arithmetic shift floors
        // negatives. For ВХОД, x 4373 gives chunk 273, so chunks 271..275 load. z -3113 gives
        // -195, so chunks -197..-193 load.
        for (int x = (где.method_10263() >> 4) - 2; x <= (где.method_10263() >> 4) + 2; x++)
            for (int z = (где.method_10260() >> 4) - 2; z <= (где.method_10260() >> 4) + 2; z++)
                мир.method_8497(x, z);
    }

    /** Поставить сцену на место, а если оно не годится — на ближайшее годное. */
    static BoryaCheck.SceneBuilder встать(BoryaCheck.SceneBuilder с, class_2338 где, float поворот) {
        // без навыка шахты — открыть его
        if (!OpenSkills.шахта()) {
            // Every scene placed through here starts with the mining skill open.
            OpenSkills.открыть("borya", "шахта");
        }
        прогрузить(с.мир, где);
        // Null means neither the requested cell nor any cell within ±3 passed Terrain.standable.
        class_2338 тут = гдеВстать(с.мир, где);
        if (тут == null) {
            // On failure the player and the log are both told, and the builder comes back without
            // наМесте being called.
            McFriend.LOGGER.warn("ПРОВЕРКА | шахта: место {} не годится — под ногами нет земли или клетка занята, и рядом негде", где.method_23854());
            с.ты.method_7353(class_2561.method_43470("Сцена шахты: место " + где.method_23854() + " не годится."), false);
            return с;
        }
        // Only a moved position is logged, so a quiet log means the scene stood exactly where
        // asked.
        if (!тут.equals(где)) {
            McFriend.LOGGER.info("ПРОВЕРКА | шахта: место {} не годится (мир правили), ставлю рядом, {}", где.method_23854(), тут.method_23854());
        }
        return с.наМесте(тут, поворот);
    }

    /** Ближайшая к {@code где} клетка в кубе ±3, где можно встать по {@link Terrain#standable}. */
    private static class_2338 гдеВстать(class_3218 мир, class_2338 где) {
        // The requested cell is tried first, with the same 1.8 argument the search uses, so the
        // 7×7×7 scan runs only when it fails.
        if (Terrain.standable(мир, где, 1.8)) {
            return где;
        }
        class_2338 лучшая = null;
        double ближе = Double.MAX_VALUE;
        // Scans all 343 cells of the cube and compares squared distances. The strict < keeps the
        // first cell found among equally near ones. The iterated position is mutable, so the
        // winner is copied with method_10062.
        for (class_2338 к : class_2338.method_10097(где.method_10069(-3, -3, -3), где.method_10069(3, 3, 3))) {
            double д = к.method_10262(где);
            if (д < ближе && Terrain.standable(мир, к, 1.8)) {
                ближе = д;
                лучшая = к.method_10062();
            }
        }
        return лучшая;
    }

    /** Выключить навык шахты, если он открыт. */
    private static void безНавыка() {
        // The state is checked first, so the toggle runs only while the skill is open and never
        // turns it back on.
        if (OpenSkills.шахта()) {
            OpenSkills.переключить("borya", "шахта");
        }
    }

    private static BoryaCheck.SceneBuilder уВхода(BoryaCheck.SceneBuilder с) {
        // Default entrance: ВХОД, facing yaw 90.
        return уВхода(с, ВХОД, 90f);
    }

    /** Сцена у входа: вход расчищен, предмет в руке, факелов добрано до 64. */
    private static BoryaCheck.SceneBuilder уВхода(BoryaCheck.SceneBuilder с, class_2338 вход, float лицом) {
        прогрузить(с.мир, вход);
        // The entrance is repaired before встать so that the standability check sees solid ground
        // and free space.
        входКакБыл(с.мир, вход);
        встать(с, вход, лицом).вРуку(class_1802.field_8403);
        // Tops the player's torch count up to 64. With 20 torches, 44 are added; with 64 or more,
        // none are.
        int факелов = с.ты.method_31548().method_18861(class_1802.field_8810);
        if (факелов < 64) {
            с.ты.method_31548().method_7394(new class_1799(class_1802.field_8810, 64 - факелов));
        }
        return с;
    }

    /** Под входом — твёрдый блок, сам вход и клетка над ним — свободны. */
    private static void входКакБыл(class_3218 мир, class_2338 вход) {
        class_2338 под = вход.method_10074();
        // A block below with an empty collision shape cannot be stood on, so it is replaced with a
        // solid block.
        if (мир.method_8320(под).method_26220(мир, под).method_1110()) {
            мир.method_8501(под, class_2246.field_10219.method_9564());
        }
        // Both the foot cell and the head cell must have empty collision, and anything with a
        // shape is set to air.
        for (class_2338 к : List.of(вход, вход.method_10084())) {
            if (!мир.method_8320(к).method_26220(мир, к).method_1110()) {
                мир.method_8501(к, class_2246.field_10124.method_9564());
            }
        }
    }

    /** Убрать всех мобов, кроме Бори, в радиусе от места. */
    private static void безМобов(BoryaCheck.SceneBuilder с, class_2338 где, double радиус) {
        // The search box is the block's box grown by радиус on every side, so it is a cube, not a
        // sphere. BoryaEntity is excluded and every other mob is discarded.
        for (class_1308 м : с.мир.method_8390(
                class_1308.class,
                new class_238(где).method_1014(радиус),
                m -> !(m instanceof BoryaEntity))) {
            м.method_31472();
        }
    }

    static void боря(BoryaEntity б, class_2338 где, float поворот) {
        // Centres Borya on the block with +0.5 on x and z and sets pitch to 0. The lines that
        // follow set head and body yaw to the same value so that the whole body faces one way.
        б.method_5808(где.method_10263() + 0.5, где.method_10264(), где.method_10260() + 0.5, поворот, 0f);
        б.method_5847(поворот);
        б.field_6283 = поворот;
        HungerScenarios.сытость(б, 10);
    }

    static <E extends class_1308> E живой(BoryaCheck.SceneBuilder с,
                                          class_1299<E> вид, class_2338 где) {
        // The entity factory may return null; callers get that null and must check it.
        E м = вид.method_5883(с.мир);
        if (м == null) return null;
        м.method_5808(где.method_10263() + 0.5, где.method_10264(), где.method_10260() + 0.5, 90f, 0f);
        // The mob is positioned and set up before method_8649 adds it to the world.
        м.method_5971();
        с.мир.method_8649(м);
        return м;
    }

    /**
     * Same as живой, except that AI is switched off, so the mob stays in its niche and only makes
     * sounds when asked.
     */
    private static <E extends class_1308> E безУма(BoryaCheck.SceneBuilder с,
                                                   class_1299<E> вид, class_2338 где) {
        E м = вид.method_5883(с.мир);
        if (м == null) return null;
        м.method_5808(где.method_10263() + 0.5, где.method_10264(), где.method_10260() + 0.5, 90f, 0f);
        м.method_5977(true); // без ИИ
        м.method_5971();
        с.мир.method_8649(м);
        return м;
    }

    /** Тоннель в сплошном камне: ход вдоль x от -16 до -1, Боря в конце хода. */
    private static BoryaCheck.SceneBuilder тоннель(BoryaCheck.SceneBuilder с) {
        // Fills a stone block 29×9×7 (1827 blocks) with flag 2, then carves the two-high passage
        // along x -16..-1. The east part, x 0..12, stays solid.
        прогрузить(с.мир, ТОННЕЛЬ_ОТ);
        class_2680 камень = class_2246.field_10340.method_9564();
        for (int x = -16; x <= 12; x++)
            for (int z = -4; z <= 4; z++)
                for (int y = -1; y <= 5; y++)
                    с.мир.method_8652(т(x, y, z), камень, 2);
        for (int x = -16; x <= -1; x++) ход(с, x, 0);
        // руду вокруг, открытую воздуху, заменить камнем
        безРуды(с.мир, ТОННЕЛЬ_ОТ, 12);
        безМобов(с, ТОННЕЛЬ_ОТ, 32);
        return встать(с, т(-1, 0, 0), лицом(true));
    }

    /** Проход в два блока высотой в клетке {@code dx, dz}. */
    private static void ход(BoryaCheck.SceneBuilder с, int dx, int dz) {
        с.мир.method_8652(т(dx, 0, dz), class_2246.field_10124.method_9564(), 2);
        с.мир.method_8652(т(dx, 1, dz), class_2246.field_10124.method_9564(), 2);
    }

    /** Борю — в тоннель на {@code dx}, лицом вглубь. */
    private static void вТоннель(BoryaEntity б, int dx) {
        боря(б, т(dx, 0, 0), лицом(true));
    }

    /** Игрока — в тоннель на {@code dx, dz}, лицом вглубь. */
    private static void тыВТоннель(BoryaCheck.SceneBuilder с, int dx, int dz) {
        class_2338 где = т(dx, 0, dz);
        с.ты.method_14251(с.мир, где.method_10263() + 0.5, где.method_10264(), где.method_10260() + 0.5, лицом(true), 10f);
    }

    /** Тоннель с поворотом: прямой ход от -8 заложен, обход идёт через z = -3. */
    private static void поворот(BoryaCheck.SceneBuilder с) {
        // Runs after placement. It refills the straight passage at x -8..-1, then carves x -9 from
        // z 0 to -3 and the row z -3 from x -9 to -1. The route becomes straight to x -9, a turn
        // to z -3, and back to x -1.
        тоннель(с).потом(б -> {
            for (int x = -8; x <= -1; x++) {
                с.мир.method_8652(т(x, 0, 0), class_2246.field_10340.method_9564(), 2);
                с.мир.method_8652(т(x, 1, 0), class_2246.field_10340.method_9564(), 2);
            }
            for (int z = -3; z <= 0; z++) ход(с, -9, z);
            for (int x = -9; x <= -1; x++) ход(с, x, -3);
            тыВТоннель(с, -1, -3);
            боря(б, т(-5, 0, -3), лицом(true));
        });
    }

    /** Тоннель с жидкостью в камне над ходом. */
    private static void капли(BoryaCheck.SceneBuilder с, class_2680 жидкость) {
        тоннель(с).потом(б -> {
            // The liquid goes at height 3 over x -4, while the passage takes heights 0 and 1, so
            // one layer of stone stays between liquid and passage.
            с.мир.method_8652(т(-4, 3, 0), жидкость, 2);
            вТоннель(б, -6);
        });
    }

    /** Вернуть зал в исходный вид; {@code свет} — светящийся блок в потолке вместо камня. */
    private static void зал(BoryaCheck.SceneBuilder с, boolean свет) {
        // Order matters: natural blocks go back to stone and exposed ore is stripped first. Then
        // the ore, coal and ceiling cells are reset, and the pond, room, floor, ledge and columns
        // are rebuilt. Mobs are cleared last.
        прогрузить(с.мир, ЗАЛ);
        class_2680 камень = class_2246.field_10340.method_9564();
        for (class_2338 к : ЗАЛ_ПРИРОДНАЯ) {
            с.мир.method_8652(к, камень, 2);
        }
        безРуды(с.мир, ЗАЛ, 20);
        с.мир.method_8652(ЗАЛ_РУДА, камень, 2);
        с.мир.method_8652(ЗАЛ_УГОЛЬ, камень, 2);
        с.мир.method_8652(ЗАЛ_СВЕТ, свет ? class_2246.field_10171.method_9564() : камень, 2);
        // пруд: камень в два слоя под ним, сами клетки пустые
        for (class_2338 к : пруд()) {
            // Each of the four pond cells gets two stone layers below it and is left as air, an
            // empty basin.
            с.мир.method_8652(к.method_10087(2), камень, 2);
            с.мир.method_8652(к.method_10074(), камень, 2);
            с.мир.method_8652(к, class_2246.field_10124.method_9564(), 2);
        }
        // комнатку заложить камнем
        for (class_2338 к : class_2338.method_10097(КОМНАТКА.method_10069(-1, 0, -1), КОМНАТКА.method_10069(1, 1, 1))) {
            с.мир.method_8652(к, камень, 2);
        }
        // полоса пола зала: воздух на уровне ног, камень под ним
        for (int x = 4354; x <= 4355; x++)
            for (int z = -3110; z <= -3106; z++) {
                с.мир.method_8652(new class_2338(x, ЗАЛ.method_10264(), z), class_2246.field_10124.method_9564(), 2);
                с.мир.method_8652(new class_2338(x, ЗАЛ.method_10264() - 1, z), камень, 2);
            }
        // уступ: воздух 3×2×3 вокруг
        class_2680 воздух = class_2246.field_10124.method_9564();
        // Clears 3×2×3, 18 cells, around УСТУП, which is the same cell as ЗАЛ_БОРЯ, so Borya's
        // spot always has room.
        for (class_2338 к : class_2338.method_10097(УСТУП.method_10069(-1, 0, -1), УСТУП.method_10069(1, 1, 1)))
            с.мир.method_8652(к, воздух, 2);
        for (int i = 0; i < 3; i++) {
            с.мир.method_8652(СТОЛБИК_РУДА.method_10086(i), воздух, 2);
        }
        // Five cells, from y 55 down to y 51.
        for (int i = 0; i <= 4; i++) {
            с.мир.method_8652(ЗАЛ_ЛОЗА.method_10087(i), воздух, 2);
        }
        безМобов(с, ЗАЛ, 32);
    }

    /** Руду, открытую воздуху, заменить камнем (глубинную — глубинным) в кубе вокруг центра. */
    private static void безРуды(class_3218 мир, class_2338 центр, int радиус) {
        // Two mutable positions are reused for every cell and neighbour. Radius 20 scans 41×41×21
        // = 35301 cells; radius 12 scans 13125. The vertical range is always ±10, whatever the
        // radius.
        class_2338.class_2339 к = new class_2338.class_2339();
        class_2338.class_2339 сосед = new class_2338.class_2339();
        for (int dx = -радиус; dx <= радиус; dx++)
            for (int dz = -радиус; dz <= радиус; dz++)
                for (int dy = -10; dy <= 10; dy++) {
                    к.method_10103(центр.method_10263() + dx, центр.method_10264() + dy, центр.method_10260() + dz);
                    class_2680 что = мир.method_8320(к);
                    // A block counts as ore if UndergroundOreFinder.руда recognises it or if it
                    // carries the tag class_3481.field_29195.
                    if (UndergroundOreFinder.руда(что) != null
                            || что.method_26164(class_3481.field_29195)) {
                        for (class_2350 сторона : class_2350.values()) {
                            // Ore is replaced only when at least one of its six neighbours is air,
                            // so buried ore stays. The break stops after the first exposed side.
                            if (мир.method_8320(сосед.method_25505(к, сторона)).method_26215()) {
                                // The registry id path decides the replacement: a path starting
                                // with "deepslate" gets deepslate, anything else gets stone.
                                boolean глубинная = class_7923.field_41175.method_10221(
                                        что.method_26204()).method_12832().startsWith("deepslate");
                                мир.method_8652(к, глубинная ? class_2246.field_28888.method_9564()
                                        : class_2246.field_10340.method_9564(), 2);
                                break;
                            }
                        }
                    }
                }
    }

    /** Клетки пруда: 2×2 от {@link #ЗАЛ_ПРУД} на восток и юг. */
    public static List<class_2338> пруд() {
        // East is +x and south is +z, so the cells are 4356/4357 by -3111/-3110, all at y 51.
        return List.of(ЗАЛ_ПРУД, ЗАЛ_ПРУД.method_10078(), ЗАЛ_ПРУД.method_10072(),
                ЗАЛ_ПРУД.method_10078().method_10072());
    }

    /** Открыть нишу в два блока высотой. */
    private static void ниша(BoryaCheck.SceneBuilder с, class_2338 где) {
        // Opens both the foot cell and the head cell so a mob fits in the niche.
        с.мир.method_8652(где, class_2246.field_10124.method_9564(), 2);
        с.мир.method_8652(где.method_10084(), class_2246.field_10124.method_9564(), 2);
    }

    private static void руда(BoryaCheck.SceneBuilder с, boolean свет) {
        зал(с, свет);
        // Placed after зал, because зал resets this cell to stone. Borya then moves from the
        // placement spot at ЗАЛ to ЗАЛ_БОРЯ.
        с.мир.method_8652(ЗАЛ_РУДА, class_2246.field_10212.method_9564(), 2);
        // Боря на уступе лицом к руде
        встать(с, ЗАЛ, -90f).потом(б -> боря(б, ЗАЛ_БОРЯ, -90f));
    }

    // ===== Мобы в нишах =====

    /** Зомби без ИИ в нише подаёт голос.
     *  @param небоится — открыть Боре бой и дать оружие; иначе снять с него метку «без драки». */
    private static void слышит(BoryaCheck.SceneBuilder с, boolean небоится) {
        // Fight progress is reset before the skills open, so the scene starts from a fresh fight
        // state.
        if (небоится) {
            FightProgress.сброс();
            OpenSkills.открыть("borya", "бой");
            OpenSkills.открыть("fight", "м1");
            OpenSkills.открыть("fight", "м2");
        }
        зал(с, true);
        встать(с, ЗАЛ, -90f).потом(б -> {
            ниша(с, ЗАЛ_НИШИ.get(0));
            var зомби = безУма(с, class_1299.field_6051, ЗАЛ_НИШИ.get(0));
            боря(б, ЗАЛ_БОРЯ, -90f);
            if (небоится) {
                // With fighting allowed, Borya gets an item in bag slot 0; otherwise the
                // mcfriend.без_драки tag goes on him.
                б.bag().method_5447(0, new class_1799(class_1802.field_8528));
            } else {
                б.method_5780("mcfriend.без_драки");
            }
            // голос из ниши раз в 200 тиков, пока зомби жив
            for (int раз = 0; раз < 6 && зомби != null; раз++) {
                BoryaCheck.через(60 + раз * 200, кто -> { if (зомби.method_5805()) зомби.method_5966(); });
            }
        });
    }

    /** Зомби без ИИ во всех нишах сразу. */
    private static void многоЗомби(BoryaCheck.SceneBuilder с) {
        зал(с, true);
        встать(с, ЗАЛ, -90f).потом(б -> {
            // The list is filled by the spawn job at tick 50, before the first sound at tick 60.
            // Failed spawns are skipped, so the size check keeps indices in range.
            List<class_1642> зомби = new ArrayList<>();
            for (class_2338 н : ЗАЛ_НИШИ) ниша(с, н);
            BoryaCheck.через(50, кто -> {
                for (class_2338 н : ЗАЛ_НИШИ) {
                    var з = безУма(с, class_1299.field_6051, н);
                    if (з != null) зомби.add(з);
                }
            });
            боря(б, ЗАЛ_БОРЯ, -90f);
            б.method_5780("mcfriend.без_драки");
            for (int раз = 0; раз < 6; раз++) {
                for (int и = 0; и < ЗАЛ_НИШИ.size(); и++) {
                    int номер = и;
                    // Each niche is offset by 10 ticks. For example, round 1 at niche 3 fires at
                    // 60+200+30 = 290. In total 24 jobs are scheduled.
                    BoryaCheck.через(60 + раз * 200 + и * 10, кто -> {
                        if (номер < зомби.size() && зомби.get(номер).method_5805()) зомби.get(номер).method_5966();
                    });
                }
            }
        });
    }

    /** Скелет без ИИ в нише. */
    private static void скелет(BoryaCheck.SceneBuilder с) {
        зал(с, true);
        встать(с, ЗАЛ, -90f).потом(б -> {
            ниша(с, ЗАЛ_НИШИ.get(0));
            var скелет = безУма(с, class_1299.field_6137, ЗАЛ_НИШИ.get(0));
            боря(б, ЗАЛ_БОРЯ, -90f);
            б.method_5780("mcfriend.без_драки");
            // Fifteen sounds, the last at tick 60+14·200 = 2860.
            for (int раз = 0; раз < 15 && скелет != null; раз++) {
                BoryaCheck.через(60 + раз * 200, кто -> { if (скелет.method_5805()) скелет.method_5966(); });
            }
        });
    }

}
