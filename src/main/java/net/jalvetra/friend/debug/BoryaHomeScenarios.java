/*
 * Builds the manual check scenes for Borya's walk home and his life at his home. STEPS pairs each
 * title, instruction and expected outcome with a setup that configures a SceneBuilder. Most setups
 * go through cleanSetup, which resets skills, mine progress and a player effect, and farAway,
 * which puts his home at HOUSE_POS far west of the field at X, Z. Timed follow-ups are chained
 * with SceneBuilder.через and the Check.через and ждать helpers, many of them polling every
 * few ticks until the H window opens or Borya starts home by button. Blocks the scenes place sit
 * at fixed coordinates, or in the static pond field, so clearTracks can remove them between runs.
 */
package net.jalvetra.friend.debug;

import java.util.List;

import net.jalvetra.friend.debug.Check.CheckStep;
import net.jalvetra.friend.debug.Check.SceneBuilder;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.home.Presence;
import net.jalvetra.friend.skills.MineProgress;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.task.Teleport;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1667;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2183;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Сценарии проверки: «Иди домой» и жизнь Бори у своего дома.
 */
final class BoryaHomeScenarios {

    /**
     * Only static helpers and the STEPS list live here, so the class is never instantiated.
     */
    private BoryaHomeScenarios() {}

    /**
     * Borya's home for most steps, at x 4423, which is 227 blocks west of the field centre X, so
     * his way home always runs west.
     */
    static final class_2338 HOUSE_POS = new class_2338(4423, 0, -3103);

    /**
     * Field centre, and the base of the offsets below; for example NEW_HOUSE_POS resolves to
     * (4658, 0, -3086) and OLD_HOUSE_POS to (4658, 0, -3114). furnish and clearTracks ignore the y
     * of 0 and take y from surfaceY.
     */
    static final int X = 4650, Z = -3100;

    /** Новый домик для сценария переезда. */
    static final class_2338 NEW_HOUSE_POS = new class_2338(X + 8, 0, Z + 14);

    /** Прежнее место нового домика; уборка чистит и его. */
    static final class_2338 OLD_HOUSE_POS = new class_2338(X + 8, 0, Z - 14);

    /** Пещера под землёй, куда ставят Борю. */
    static final class_2338 CAVE_POS = new class_2338(X - 7, 30, Z - 3);

    /** Низ ручья и его исток. */
    static final class_2338 STREAM_LOW_POS = new class_2338(X + 36, 2, Z + 75);
    /**
     * The source is 15 blocks higher than the low end, 12 blocks west of it and 15 blocks north;
     * toStream stands the player here and Borya at the low end.
     */
    static final class_2338 STREAM_HIGH_POS = new class_2338(X + 24, 17, Z + 60);

    /** Загоны; уборка снимает их стены. */
    static final int[][] PENS = { { X - 8, Z }, { X - 75, Z } };

    /** Кровати, которые ставят сценарии; уборка их сносит. */
    static final int[][] BEDS = { { X - 2, Z + 2 }, { X - 4, Z + 2 }, { X - 25, Z + 3 } };

    /** Центр пруда из сценария с прудом; null, если пруда нет. */
    private static class_2338 pond;

    /** Высота рельефа по генератору чанков. */
    private static int surfaceY(class_3218 мир, int x, int z) {
        // Takes the height from the chunk generator instead of the live world, so blocks the
        // scenes placed never change the result; enterPen and clearTracks therefore get the same y
        // for a pen whether its walls stand or not.
        return мир.method_14178().method_12129()
            .method_16397(x, z, class_2902.class_2903.field_13195, мир, мир.method_14178().method_41248());
    }

    /** Убирает следы сценариев: пруд, загоны, кровати и домики. */
    static void clearTracks(class_3218 мир) {
        // Fills only the two water layers toPond dug, dy -2 and -1 over its 9×9 square, and leaves
        // cells with no fluid alone. pond is then set to null, so a second call skips this part.
        if (pond != null) { // вода пруда засыпается землёй
            for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++)
                for (int dy = -2; dy <= -1; dy++) {
                    class_2338 где = pond.method_10069(dx, dy, dz);
                    if (!мир.method_8316(где).method_15769())
                        мир.method_8652(где, class_2246.field_10566.method_9564(), 2);
                }
            pond = null;
        }
        // Each pen is scanned over the same ±2 square and height range that enterPen builds, from
        // generator height. The first pass turns field_9987 into field_10340 below ground (h -1)
        // and into air above it. The second pass then clears any field_10340 from h 0 to 4, so
        // only the floor layer keeps it.
        for (int[] з : PENS) {
            int y = surfaceY(мир, з[0], з[1]);
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) for (int h = -1; h <= 4; h++) {
                class_2338 где = new class_2338(з[0] + dx, y + h, з[1] + dz);
                if (мир.method_8320(где).method_27852(class_2246.field_9987))
                    мир.method_8652(где, h < 0 ? class_2246.field_10340.method_9564()
                        : class_2246.field_10124.method_9564(), 2);
            }
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) for (int h = 0; h <= 4; h++) {
                class_2338 где = new class_2338(з[0] + dx, y + h, з[1] + dz);
                if (мир.method_8320(где).method_27852(class_2246.field_10340))
                    мир.method_8652(где, class_2246.field_10124.method_9564(), 2);
            }
        }
        // placeBed lays each bed on its listed block and on the block at z-1, so both z offsets
        // are scanned. Only bed blocks are removed, from h -1 to 3 around generator height.
        for (int[] к : BEDS) {
            int y = surfaceY(мир, к[0], к[1]);
            for (int h = -1; h <= 3; h++) for (int dz = -1; dz <= 0; dz++) {
                class_2338 где = new class_2338(к[0], y + h, к[1] + dz);
                if (мир.method_8320(где).method_26204() instanceof class_2244)
                    мир.method_8652(где, class_2246.field_10124.method_9564(), 2);
            }
        }
        // под первым загоном: от низа мира до рельефа
        int[] к = PENS[0];
        // Under PENS[0] every field_9987 block from five above the world bottom up to the
        // generator surface becomes field_10340; this loop changes only that one type and never
        // writes air.
        int верх = surfaceY(мир, к[0], к[1]);
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++)
            for (int вy = мир.method_31607() + 5; вy < верх; вy++) {
                class_2338 где = new class_2338(к[0] + dx, вy, к[1] + dz);
                if (мир.method_8320(где).method_27852(class_2246.field_9987))
                    мир.method_8652(где, class_2246.field_10340.method_9564(), 2);
            }
        // Both house spots are scanned over x ±3, z -3..4 and h 0..6 above generator height, which
        // covers furnish's ±2 square. Only boards, doors, beds and the four block types furnish
        // places are set to air, so terrain stays.
        for (class_2338 домик : List.of(NEW_HOUSE_POS, OLD_HOUSE_POS)) {
            int y = surfaceY(мир, домик.method_10263(), домик.method_10260());
            for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 4; dz++)
                for (int h = 0; h <= 6; h++) {
                    class_2338 где = new class_2338(домик.method_10263() + dx, y + h, домик.method_10260() + dz);
                    class_2680 что = мир.method_8320(где);
                    if (что.method_27852(class_2246.field_10161)
                        || что.method_27852(class_2246.field_10149)
                        || что.method_26204() instanceof class_2244
                        || что.method_27852(class_2246.field_10034)
                        || что.method_27852(class_2246.field_9980)
                        || что.method_27852(class_2246.field_10181)
                        || что.method_27852(class_2246.field_10336))
                        мир.method_8652(где, class_2246.field_10124.method_9564(),
                            домик == OLD_HOUSE_POS ? 3 : 2);
                }
        }
    }

    /**
     * Shared start for most steps: clean settings, home at HOUSE_POS, a field at the centre with
     * the given distance, заТобой, and one tick later заМнойДалекоСразу on Borya. It returns the
     * builder so a step can chain more через calls.
     */
    private static SceneBuilder farAway(SceneBuilder с, int даль) {
        return cleanSetup(с).домик(HOUSE_POS).поле(X, Z, даль).заТобой()
            .через(1, BoryaEntity::заМнойДалекоСразу);
    }

    /** Настройки, общие для всех сценариев чека. */
    private static SceneBuilder cleanSetup(SceneBuilder с) {
        // переключить flips the state, so it is only called while «бой» is open; either way the
        // skill ends up closed here.
        if (OpenSkills.открыт("borya", "бой")) OpenSkills.переключить("borya", "бой");
        OpenSkills.закрытьВетку("fight");
        MineProgress.сброс();
        // This is the effect toStream gives for 2400 ticks, so it never carries over from a stream
        // run into the next scene.
        с.ты.method_6016(class_1294.field_5925);
        return с;
    }

    private static int groundY(class_3218 мир, int x, int z) {
        // Reads the live world heightmap, so unlike surfaceY it sees placed blocks; mobs and the
        // player are stood on whatever is there now.
        return мир.method_8624(class_2902.class_2903.field_13203, x, z);
    }

    private static void goHome(BoryaEntity б) {
        HomeMemory.Home дом = б.дом().дом();
        // Following is switched off first. Then Borya is moved to the home's x, низ and z and
        // домой is called, so each at-home step begins with him already at his house.
        б.flip("ходить за мной", false);
        б.method_5859(дом.x(), дом.низ(), дом.z());
        б.домой();
    }

    private static void placeBed(class_3218 мир, int x, int y, int z) {
        // Both halves share the facing field_11043; the block at z takes part field_12557 and the
        // block at z-1 takes field_12560. That two-block footprint is what clearTracks removes,
        // and both halves are marked in Placed.
        class_2680 к = class_2246.field_10069.method_9564().method_11657(class_2244.field_11177, class_2350.field_11043);
        мир.method_8652(new class_2338(x, y, z), к.method_11657(class_2244.field_9967, class_2742.field_12557), 2);
        мир.method_8652(new class_2338(x, y, z - 1), к.method_11657(class_2244.field_9967, class_2742.field_12560), 2);
        Placed.of(мир).отметить(new class_2338(x, y, z));
        Placed.of(мир).отметить(new class_2338(x, y, z - 1));
    }

    private static void placeBlock(class_3218 мир, class_2338 где, class_2680 что) {
        // Every block set through here is also recorded in Placed for that world.
        мир.method_8652(где, что, 2);
        Placed.of(мир).отметить(где);
    }

    /** Отмечает доски и двери вокруг центра как поставленные и расставляет в домике четыре блока. */
    private static void furnish(class_3218 мир, class_2338 центр) {
        // y is the generator height, so floors the scene placed are not counted. Existing boards
        // and doors are only marked, not built. For NEW_HOUSE_POS the four placed blocks land at
        // (4657, y, -3085), (4659, y, -3085), (4658, y, -3087) and (4658, y+1, -3087), and
        // clearTracks removes exactly these types.
        int x = центр.method_10263(), z = центр.method_10260(), y = surfaceY(мир, x, z);
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) for (int h = 0; h <= 4; h++) {
            class_2338 где = new class_2338(x + dx, y + h, z + dz);
            class_2680 что = мир.method_8320(где);
            if (что.method_27852(class_2246.field_10161) || что.method_27852(class_2246.field_10149))
                Placed.of(мир).отметить(где);
        }
        placeBlock(мир, new class_2338(x - 1, y, z + 1), class_2246.field_10034.method_9564());
        placeBlock(мир, new class_2338(x + 1, y, z + 1), class_2246.field_9980.method_9564());
        placeBlock(мир, new class_2338(x, y, z - 1), class_2246.field_10181.method_9564());
        placeBlock(мир, new class_2338(x, y + 1, z - 1), class_2246.field_10336.method_9564());
    }

    /** Ставит Борю на рельеф и обносит его загоном 5×5 с полом. */
    private static void enterPen(BoryaEntity б) {
        class_3218 мир = (class_3218) б.method_37908();
        // The pen is built around Borya's column at generator height. With Borya at (4575, -3100)
        // the floor covers x 4573..4577 and z -3102..-3098 at y-1. The outer ring rises three
        // blocks and the inner 3×3 is cleared to air. Borya is centred on his block first, so he
        // ends up inside the ring.
        class_2338 у = new class_2338(б.method_31477(), surfaceY(мир, б.method_31477(), б.method_31479()), б.method_31479());
        б.method_5859(у.method_10263() + 0.5, у.method_10264(), у.method_10260() + 0.5);
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            мир.method_8652(у.method_10069(dx, -1, dz), class_2246.field_9987.method_9564(), 2);
            boolean стена = Math.abs(dx) == 2 || Math.abs(dz) == 2;
            for (int h = 0; h <= 2; h++) // по краю стена, внутри воздух
                мир.method_8652(у.method_10069(dx, h, dz),
                    стена ? class_2246.field_9987.method_9564() : class_2246.field_10124.method_9564(), 2);
        }
    }

    /** Ставит Борю в ближайшее к центру пещеры место с твёрдым сухим полом и двумя блоками воздуха. */
    private static void toCave(BoryaEntity б) {
        class_3218 мир = (class_3218) б.method_37908();
        // Scans a 9×7×9 box around CAVE_POS (4643, 30, -3103). A spot qualifies when the block
        // below has a non-empty collision shape and no fluid, and the spot and the block above it
        // are both air. Only a strictly smaller squared distance replaces the best, so on a tie
        // the first spot found wins.
        class_2338 лучше = null; double ближе = Double.MAX_VALUE;
        for (class_2338 к : class_2338.method_10097(CAVE_POS.method_10069(-4, -3, -4),
                CAVE_POS.method_10069(4, 3, 4))) {
            boolean пол = !мир.method_8320(к.method_10074()).method_26220(мир, к.method_10074()).method_1110()
                && мир.method_8316(к.method_10074()).method_15769();
            boolean пусто = мир.method_8320(к).method_26215() && мир.method_8320(к.method_10084()).method_26215();
            if (!пол || !пусто) continue;
            if (к.method_10262(CAVE_POS) < ближе) { ближе = к.method_10262(CAVE_POS); лучше = к.method_10062(); }
        }
        // With no qualifying spot Borya is put at CAVE_POS itself.
        class_2338 тут = лучше == null ? CAVE_POS : лучше;
        б.method_5859(тут.method_10263() + 0.5, тут.method_10264(), тут.method_10260() + 0.5);
        // His motion is set to class_243.field_1353 after the move.
        б.method_18799(class_243.field_1353);
    }

    /** Ждёт, пока окно H откроют и закроют; если Боря тогда глубже 5 блоков под поверхностью,
     * прерывает его задачи. */
    private static void afterWindow(BoryaEntity б) {
        // Two chained waits: first until the H window opens, then until it closes, and each also
        // ends if Borya dies, so neither waits forever. Only after the close is his y compared
        // with the heightmap at his column minus 5; with a surface at 70 he must be below 65 for
        // прервать to run.
        Check.ждать(кто -> !кто.method_5805() || Teleport.окноОткрыто(кто),
            кто -> Check.ждать(к -> !к.method_5805() || !Teleport.окноОткрыто(к), к -> {
            if (к.method_5805() && к.method_23318() < к.method_37908().method_8624(
                    class_2902.class_2903.field_13203, к.method_31477(), к.method_31479()) - 5) {
                к.tasks().прервать(к, "окно H закрыто");
            }
        }));
    }

    /** Ставит скелета рядом с Борей, нацеливает его на Борю и пускает в Борю две стрелы. */
    private static void spawnSkeleton(BoryaEntity б) {
        class_3218 мир = (class_3218) б.method_37908();
        class_1308 м = (class_1308) class_1299.field_6137.method_5883(мир);
        // The skeleton stands 4 blocks east and 12 blocks north (z - 12) of Borya's block, on the
        // live ground height.
        int x = б.method_31477() + 4, z = б.method_31479() - 12;
        м.method_5808(x + 0.5, groundY(мир, x, z), z + 0.5, 0, 0);
        // The item goes into the slot that armBorya uses for the helmet.
        м.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8267));
        м.method_5977(true);
        м.method_5971();
        мир.method_8649(м);
        // The skeleton is turned toward Borya's current position, and the first arrow flies at
        // once. The second comes 50 ticks later, and only if both are still alive.
        м.method_5702(class_2183.class_2184.field_9851, б.method_19538());
        shootArrow(б, м);
        Check.через(50, кто -> { if (кто.method_5805() && м.method_5805()) shootArrow(кто, м); });
    }

    /** Когда Боря отбежит на 10 блоков — ставит скелета. */
    private static void whenFleeing(BoryaEntity б) {
        // The start point is taken once. Only horizontal distance counts, so moving from (0, 0) to
        // (6, 8) gives hypot 10, and the skeleton is placed.
        double x = б.method_23317(), z = б.method_23321();
        Check.ждать(кто -> !кто.method_5805()
                || Math.hypot(кто.method_23317() - x, кто.method_23321() - z) >= 10,
            кто -> { if (кто.method_5805()) spawnSkeleton(кто); });
    }

    private static void shootArrow(BoryaEntity б, class_1308 стрелок) {
        class_3218 мир = (class_3218) б.method_37908();
        class_1667 а = class_1299.field_6122.method_5883(мир);
        // от is the flat unit vector from Borya toward the shooter, with y zeroed before
        // normalising. The aim point is his position plus his method_18798 vector, raised by 0.6
        // of his height. The arrow starts 2 blocks from that point on the shooter's side and flies
        // along -от at speed 2.2 with zero spread, so it hits him whatever the shooter's real
        // distance.
        class_243 от = стрелок.method_19538().method_1020(б.method_19538()).method_18805(1, 0, 1).method_1029();
        class_243 цель = б.method_19538().method_1019(б.method_18798()).method_1031(0, б.method_17682() * 0.6, 0);
        class_243 старт = цель.method_1019(от.method_1021(2)); // в двух блоках от цели, со стороны стрелка
        а.method_7432(стрелок);
        а.method_5814(старт.field_1352, старт.field_1351, старт.field_1350);
        а.method_7438(1.0);
        а.method_7485(-от.field_1352, 0, -от.field_1350, 2.2f, 0); // летит на Борю
        мир.method_8649(а);
    }

    private static void spawnBee(BoryaEntity б) {
        class_3218 мир = (class_3218) б.method_37908();
        class_1308 м = class_1299.field_20346.method_5883(мир);
        // The bee appears 1.5 blocks east of Borya and 1 block above him, not on the ground.
        м.method_5808(б.method_23317() + 1.5, б.method_23318() + 1.0, б.method_23321(), 0, 0);
        м.method_5971();
        мир.method_8649(м);
    }

    /** Когда откроют окно H, через 2 секунды ставит пчелу рядом с Борей. */
    private static void beeAfterWindow(BoryaEntity б) {
        if (!б.method_5805()) return;
        // Polls every 5 ticks while the window is shut and stops if Borya dies. Once it is open,
        // the bee comes 40 ticks later, the two seconds in the step text, and only if he is still
        // alive.
        if (!Teleport.окноОткрыто(б)) { Check.через(5, BoryaHomeScenarios::beeAfterWindow); return; }
        Check.через(40, кто -> { if (кто.method_5805()) spawnBee(кто); });
    }

    private static void toStream(SceneBuilder с, BoryaEntity б) {
        class_3218 мир = (class_3218) б.method_37908();
        // Requests the chunks of both stream ends (block x and z shifted right by 4) before anyone
        // is moved there.
        мир.method_8497(STREAM_LOW_POS.method_10263() >> 4, STREAM_LOW_POS.method_10260() >> 4);
        мир.method_8497(STREAM_HIGH_POS.method_10263() >> 4, STREAM_HIGH_POS.method_10260() >> 4);
        // игрок у истока смотрит вниз по ручью
        float поворот = (float) Math.toDegrees(Math.atan2(
            -(STREAM_LOW_POS.method_10263() - STREAM_HIGH_POS.method_10263()),
            STREAM_LOW_POS.method_10260() - STREAM_HIGH_POS.method_10260()));
        с.ты.method_14251(мир, STREAM_HIGH_POS.method_10263() + 0.5, STREAM_HIGH_POS.method_10264(),
            STREAM_HIGH_POS.method_10260() + 0.5, поворот, 25f);
        // The effect lasts 2400 ticks at level 0; cleanSetup strips it at the start of the next
        // scene.
        с.ты.method_6092(new class_1293(class_1294.field_5925, 2400, 0, false, false));
        б.method_5859(STREAM_LOW_POS.method_10263() + 0.5, STREAM_LOW_POS.method_10264(),
            STREAM_LOW_POS.method_10260() + 0.5);
        б.method_18799(class_243.field_1353);
        // Following is switched on while Borya sits at the bottom, so to reach the player he has
        // to climb against the flow.
        б.flip("ходить за мной", true);
    }

    private static void spawnBeast(BoryaEntity б, class_1299<? extends class_1308> вид, int dx, int dz) {
        class_3218 мир = (class_3218) б.method_37908();
        class_1308 м = (class_1308) вид.method_5883(мир);
        // dx and dz are offsets from Borya's block, and the mob stands on the live heightmap
        // there.
        int x = б.method_31477() + dx, z = б.method_31479() + dz;
        м.method_5808(x + 0.5, groundY(мир, x, z), z + 0.5, 0, 0);
        м.method_5971();
        мир.method_8649(м);
    }

    /** Ждёт, пока Боря пойдёт домой по кнопке, и через заданное число тиков запускает действие. */
    private static java.util.function.Consumer<BoryaEntity> afterButton(
            int тиков, java.util.function.Consumer<BoryaEntity> что) {
        // An anonymous class, not a lambda, so that it can reschedule itself through this. If
        // Borya is dead the chain ends. While домойПоКнопке is false it retries in 5 ticks. The
        // first time it is true, что runs once, тиков ticks later.
        return new java.util.function.Consumer<BoryaEntity>() {
            @Override public void accept(BoryaEntity б) {
                if (!б.method_5805()) return;
                if (б.домойПоКнопке()) Check.через(тиков, что);
                else Check.через(5, this);
            }
        };
    }

    /** Переносит игрока на 30 блоков вперёд по пути Бори к дому, на место без воды,
     * лицом к Боре. */
    private static void playerAhead(BoryaEntity б) {
        class_3218 мир = (class_3218) б.method_37908();
        HomeMemory.Home дом = б.дом().дом();
        // Takes the first player in the server's list. With no player, no home, or Borya not going
        // home by button, nothing happens.
        net.minecraft.class_3222 ты = мир.method_8503().method_3760().method_14571().stream()
            .findFirst().orElse(null);
        if (дом == null || ты == null || !б.домойПоКнопке()) return;
        double dx = дом.x() - б.method_23317(), dz = дом.z() - б.method_23321();
        double до = Math.hypot(dx, dz);
        // Under 40 blocks from home the player stays put. With Borya at (4700, -3100) and the home
        // at (4423, -3103), до is about 277.0, and the target becomes x 4670, z -3101, 30 blocks
        // along his way.
        if (до < 40.0) return;
        int x = (int) Math.floor(б.method_23317() + dx / до * 30.0);
        int z = (int) Math.floor(б.method_23321() + dz / до * 30.0);
        // ищем рядом с целью колонку без воды
        for (int r = 0; r <= 6; r++)
            for (int ax = -r; ax <= r; ax++) for (int az = -r; az <= r; az++) {
                мир.method_8497((x + ax) >> 4, (z + az) >> 4);
                class_2338 к = new class_2338(x + ax, groundY(мир, x + ax, z + az), z + az);
                if (!мир.method_8316(к).method_15769() || !мир.method_8316(к.method_10074()).method_15769())
                    continue;
                // The first dry column moves the player there, facing Borya.
                x += ax; z += az;
                float поворот = (float) Math.toDegrees(Math.atan2(-(б.method_23317() - (x + 0.5)), б.method_23321() - (z + 0.5)));
                ты.method_14251(мир, x + 0.5, groundY(мир, x, z), z + 0.5, поворот, 0f);
                return;
            }
        // Reached only when every column within radius 6 has water; the player is still placed at
        // the raw target.
        float поворот = (float) Math.toDegrees(Math.atan2(-(б.method_23317() - (x + 0.5)), б.method_23321() - (z + 0.5)));
        ты.method_14251(мир, x + 0.5, groundY(мир, x, z), z + 0.5, поворот, 0f);
    }

    /** Ждёт, пока Боря, идя домой по кнопке, не уйдёт от игрока дальше 65 блоков,
     * и ставит игрока перед ним. */
    private static void whenPlayerLeft(BoryaEntity б) {
        if (!б.method_5805()) return;
        net.minecraft.class_3222 ты = ((class_3218) б.method_37908()).method_8503()
            .method_3760().method_14571().stream().findFirst().orElse(null);
        // Rechecks every 10 ticks until Borya is going home by button, a player exists, and that
        // player is more than 65 blocks away. Then playerAhead runs once and polling stops.
        if (!б.домойПоКнопке() || ты == null || б.method_5739(ты) <= 65) {
            Check.через(10, BoryaHomeScenarios::whenPlayerLeft); return;
        }
        playerAhead(б);
    }

    /** Когда откроют окно H, через 2 секунды переносит Борю в дальний загон. */
    private static void waitForWindow(BoryaEntity б) {
        if (!б.method_5805()) return;
        // Polls every 5 ticks until the window opens and stops if Borya dies; the move follows 40
        // ticks later.
        if (!Teleport.окноОткрыто(б)) { Check.через(5, BoryaHomeScenarios::waitForWindow); return; }
        Check.через(40, кто -> {
            class_3218 мир = (class_3218) кто.method_37908();
            // X - 75 is the second entry of PENS, so clearTracks removes the pen built here. Borya
            // is first put on the live ground at (4575, -3100); enterPen then recentres him at
            // generator height and walls him in.
            int x = X - 75;
            кто.method_5859(x + 0.5, groundY(мир, x, Z), Z + 0.5);
            enterPen(кто);
            // Following is switched on after the pen is built; the step expects him back beside
            // the player once the window closes.
            кто.flip("ходить за мной", true);
        });
    }

    /** Ставит зомби в двух блоках от Бори и бьёт Борю от имени этого зомби. */
    private static void zombieHits(BoryaEntity б) {
        class_3218 мир = (class_3218) б.method_37908();
        class_1308 з = (class_1308) class_1299.field_6051.method_5883(мир);
        int x = б.method_31477() - 2, z = б.method_31479();
        з.method_5808(x + 0.5, groundY(мир, x, z), z + 0.5, 0, 0);
        з.method_5971();
        мир.method_8649(з);
        // The zombie is spawned 2 blocks west. Then Borya takes 2 damage from a mob source tied to
        // that zombie, so the hit counts as the zombie's even though it never attacked.
        б.method_5643(б.method_48923().method_48812(з), 2);
    }

    /** Даёт Боре меч в сумку и броню. */
    private static void armBorya(BoryaEntity б) {
        // The sword goes into slot 0 of Borya's bag, not his hand, while the armour goes straight
        // to the equipment slots.
        б.bag().method_5447(0, new class_1799(class_1802.field_8802)); // алмазный меч
        б.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8805)); // шлем
        б.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8058)); // нагрудник
        б.method_5673(class_1304.field_6172, new class_1799(class_1802.field_8348)); // штаны
        б.method_5673(class_1304.field_6166, new class_1799(class_1802.field_8285)); // ботинки
    }

    /** Выкапывает пруд 9×9 в пяти блоках к югу от Бори, ставит за Борей двух зомби
     * и ударом от первого из них роняет Борю в воду. */
    private static void toPond(BoryaEntity б) {
        class_3218 мир = (class_3218) б.method_37908();
        int bx = б.method_31477(), bz = б.method_31479();
        int y = groundY(мир, bx, bz + 5);
        class_2338 ц = new class_2338(bx, y, bz + 5);
        // The pond centre is 5 blocks south (+z) of Borya at the live ground height. pond holds
        // only this latest centre, and clearTracks fills it later.
        pond = ц;
        // With Borya at z 0 the pond spans z 1..9 and x ±4. dy -2 and -1 become water and dy 0 to
        // 3 air, so the water's top is one block below the old ground.
        for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++)
            for (int dy = -2; dy <= 3; dy++) // два слоя воды, над ними воздух
                мир.method_8652(ц.method_10069(dx, dy, dz),
                    dy < 0 ? class_2246.field_10382.method_9564() : class_2246.field_10124.method_9564(), 2);
        class_1308 первый = null;
        // Two zombies stand at x ±1, two blocks north of Borya; первый keeps the first of them as
        // the source of the hit.
        for (int dx : new int[] { -1, 1 }) {
            class_1308 м = (class_1308) class_1299.field_6051.method_5883(мир);
            int x = bx + dx, z = bz - 2;
            м.method_5808(x + 0.5, groundY(мир, x, z), z + 0.5, 0, 0);
            м.method_5971();
            мир.method_8649(м);
            первый = первый == null ? м : первый;
        }
        // Borya is moved to z +2.5, inside the pond's north edge, at y - 1, the upper water layer.
        // Only then does the 3.0 hit from the first zombie land.
        б.method_5859(bx + 0.5, y - 1, bz + 2.5);
        б.method_5643(б.method_48923().method_48812(первый), 3.0F);
    }

    /** Блок Бори для сценария с ямой. */
    static final class_2338 PIT_POS = new class_2338(X - 228, 65, Z - 9);

    private static void intoPit(BoryaEntity б) {
        class_3218 мир = (class_3218) б.method_37908();
        // PIT_POS is (4422, 65, -3109); the step's field is centred 7 blocks east of it.
        мир.method_8652(PIT_POS, class_2246.field_10445.method_9564(), 3);
        // The block is registered through постройка().положил as his own placement, then following
        // is switched off and Borya is stood on top of it before домой.
        б.постройка().положил(PIT_POS);
        б.flip("ходить за мной", false);
        б.method_5859(PIT_POS.method_10263() + 0.5, PIT_POS.method_10264() + 1, PIT_POS.method_10260() + 0.5);
        б.домой();
    }

    private static void rain(BoryaEntity б) {
        MinecraftServer сервер = б.method_37908().method_8503();
        // Sets the overworld weather with 0 clear ticks, 24000 rain ticks, rain on and thunder
        // off, then calls Check.погодаТебе with true.
        сервер.method_30002().method_27910(0, 24000, true, false);
        Check.погодаТебе(сервер, true);
    }

    /**
     * Each CheckStep takes a title, what the tester does, what should happen, and a setup that
     * receives the SceneBuilder. через counts ticks, so 20 is one second and 40 two.
     */
    static final List<CheckStep> STEPS = List.of(

        new CheckStep("Иди домой: кнопка",
            "Нажми R.",
            "В колесе есть «Иди домой», кнопка не серая.",
            с -> farAway(с, 5)),

        new CheckStep("Иди домой: ты стоишь рядом",
            "Нажми R, потом «Иди домой». Стой на месте.",
            "Боря говорит фразу и уходит домой, хоть ты и рядом.",
            с -> farAway(с, 5)),

        new CheckStep("Иди домой: пешком, без переноса",
            "Нажми R, потом «Иди домой». Убеги на восток дальше 150 блоков и открой H.",
            "В окне H Боря идёт домой сам, не переносится.",
            с -> farAway(с, 5)),

        new CheckStep("Иди домой: снова с тобой",
            "Нажми R, потом «Иди домой». Жди. Сцена сама поставит тебя у него на дороге.",
            "Боря добегает до тебя на 20 блоков и дальше домой не идёт. Он снова с тобой.",
            с -> farAway(с, 5).через(20, BoryaHomeScenarios::whenPlayerLeft)),

        new CheckStep("Иди домой: ночь, зомби",
            "Ночь. Нажми R, потом «Иди домой». Смотри издали.",
            "На дороге два зомби. Боря обходит их стороной и бежит домой.",
            с -> farAway(с, 5).ночью()
            .через(20, afterButton(40, б -> {
                // Offsets of -20 and -24 in x put the zombies west of Borya, toward HOUSE_POS, 40
                // ticks after he starts home by button.
                spawnBeast(б, class_1299.field_6051, -20, 0);
                spawnBeast(б, class_1299.field_6051, -24, 2);
            }))),

        new CheckStep("Иди домой: дождь",
            "Идёт дождь. Постой 10 секунд. Потом отойди на 20 блоков.",
            "Ты стоишь: Боря прячется под крышу рядом. Ты пошёл: он идёт за тобой.",
            с -> farAway(с, 5).через(1, BoryaHomeScenarios::rain)),

        new CheckStep("Иди домой: устал, кровать по пути",
            "Нажми R, потом «Иди домой».",
            "Боря устал: ложится в кровать по дороге, отдыхает и идёт домой.",
            с -> farAway(с, 5).через(1, б -> {
                // Energy is set to 2.0. The bed goes at BEDS[2] (4625, -3097), between the field
                // at x 4650 and the home at x 4423.
                б.meters().set("энергия", 2.0);
                class_3218 мир = (class_3218) б.method_37908();
                placeBed(мир, BEDS[2][0], surfaceY(мир, BEDS[2][0], BEDS[2][1]), BEDS[2][1]);
            })),

        new CheckStep("Иди домой: голоден",
            "Боря попросит еды: ответь «Нет». Потом нажми R и «Иди домой».",
            "Идёт домой. Зверь ближе 16 блоков: поохотится. Кругами не ходит.",
            с -> farAway(с, 5)
                .через(1, б -> ПроверкаГолод.сытость(б, 2.5))),

        new CheckStep("Иди домой: застрял в загоне",
            "Отойди на восток дальше 60 блоков. На загон не смотри.",
            "Через 15–30 секунд Боря не в загоне: он ближе к дому и идёт сам.",
            с -> farAway(с, 8)
            .через(1, б -> { enterPen(б); б.flip("ходить за мной", false); б.домой(); })),

        new CheckStep("Иди домой: застрял под землёй",
            "Открой H: Боря в пещере под землёй. Закрой H. Смотри на землю перед собой 10 секунд. Потом отвернись на 5 секунд и повернись обратно.",
            "Пока смотришь, Боря не появляется. Повернулся обратно: он наверху и бежит на запад, к дому.",
            с -> farAway(с, 8)
            .через(1, б -> { toCave(б); б.flip("ходить за мной", false); б.домой(); })
            .через(3, BoryaHomeScenarios::afterWindow)),

        new CheckStep("Окно H: перенос к тебе",
            "В начале Боря стоит рядом с тобой, на земле. Открой H и держи 20 секунд. Потом закрой.",
            "Через 2 секунды после открытия Боря в окне оказывается в загоне далеко от тебя и стоит там. Закрыл окно: через пару секунд он рядом с тобой.",
            с -> cleanSetup(с).домик(HOUSE_POS)
                .поле(X, Z, 5)
                .через(1, BoryaHomeScenarios::waitForWindow)),

        new CheckStep("Дома без тебя: жизнь",
            "Открой H и смотри минуту.",
            "Боря у своего дома: бродит, смотрит на коров и на солнце. Столбом не стоит.",
            с -> farAway(с, 5).через(1, б -> { goHome(б);
                // Two mobs of type field_6085 are placed 6 to 8 blocks from Borya after he is
                // moved home, so they stand by his house.
                spawnBeast(б, class_1299.field_6085, 6, 6);
                spawnBeast(б, class_1299.field_6085, 8, 4); })),

        new CheckStep("Дома без тебя: ночь",
            "Ночь. Ляг в кровать рядом с тобой.",
            "Ночь пропускается. Утром открой H: Боря у своего дома.",
            с -> cleanSetup(с).домик(HOUSE_POS)
                .кровати().поле(X, Z, 5).ночью().через(1, б -> { goHome(б);
                class_3218 мир = (class_3218) б.method_37908();
                // The bed at BEDS[0] (4648, -3098) is one of those clearTracks removes.
                placeBed(мир, BEDS[0][0], surfaceY(мир, BEDS[0][0], BEDS[0][1]), BEDS[0][1]); })),

        new CheckStep("Дома без тебя: пчела",
            "Открой H и смотри 30 секунд.",
            "Боря у своего дома. Через 2 секунды рядом с ним появляется пчела. Он пугается и убегает от неё. Потом возвращается к дому. Пока пчела там, пугается снова.",
            с -> farAway(с, 5).через(1, б -> { goHome(б);
                // beeAfterWindow starts polling right after goHome, and the bee waits until the
                // window is open.
                beeAfterWindow(б); })),

        new CheckStep("Дома без тебя: дождь",
            "Идёт дождь. Открой H.",
            "Боря сидит в доме или под крышей. По двору не бегает.",
            с -> farAway(с, 5).через(1, б -> { goHome(б); rain(б); })),

        new CheckStep("Дом: кровать в поле на одну ночь",
            "Ночь. Ляг в кровать и проспи до утра. Утром нажми F9.",
            "F9 показывает дом Бори на прежнем месте, а не у этих кроватей.",
            с -> farAway(с, 5).ночью().через(1, б -> {
                class_3218 мир = (class_3218) б.method_37908();
                // Two beds at BEDS[0] and BEDS[1], two blocks apart in x and far from HOUSE_POS.
                placeBed(мир, BEDS[0][0], surfaceY(мир, BEDS[0][0], BEDS[0][1]), BEDS[0][1]);
                placeBed(мир, BEDS[1][0], surfaceY(мир, BEDS[1][0], BEDS[1][1]), BEDS[1][1]);
            })),

        new CheckStep("Дом: переезд за две ночи",
            "Новый домик стоит на суше в 16 блоках слева позади тебя. Проспи в нём две ночи подряд. После каждой нажми F9. Вторую ночь можно ускорить: /time add 12000.",
            "После первой ночи дом Бори старый. После второй: этот новый.",
            с -> {
        // The new house is handed to домик before cleanSetup, and HOUSE_POS after it. The step
        // expects Borya's home to stay at HOUSE_POS until he has slept two nights in the new one.
        с.домик(NEW_HOUSE_POS);
        cleanSetup(с).домик(HOUSE_POS)
                .поле(X, Z, 5).ночью().через(1, б -> {
                    class_3218 мир = (class_3218) б.method_37908();
                    int y = surfaceY(мир, NEW_HOUSE_POS.method_10263(), NEW_HOUSE_POS.method_10260());
                    // Beds go one block to either side of NEW_HOUSE_POS at generator height, then
                    // furnish marks and fills the house, matching what clearTracks removes there.
                    placeBed(мир, NEW_HOUSE_POS.method_10263() - 1, y, NEW_HOUSE_POS.method_10260());
                    placeBed(мир, NEW_HOUSE_POS.method_10263() + 1, y, NEW_HOUSE_POS.method_10260());
                    furnish(мир, NEW_HOUSE_POS);
                    // Records a presence for the player at HOUSE_POS, at the same y, with 600 and
                    // a time 80000 ticks before now.
                    Presence.of(мир).побыть(с.ты.method_5667(),
                        HOUSE_POS.method_33096(y), 600, мир.method_8510() - 80000);
                });
    }),

        new CheckStep("Иди домой: злится",
            "Нажми R, потом «Иди домой».",
            "Боря зол: говорит злую фразу и всё равно идёт домой.",
            с -> farAway(с, 5)
            .через(1, б -> б.обиделсяДо(б.method_37908().method_8510() + 2400))),

        new CheckStep("Иди домой: без сил",
            "Нажми R, потом «Иди домой».",
            "Боря без сил: говорит усталую фразу и идёт домой шагом.",
            с -> farAway(с, 5)
            .через(1, б -> б.meters().set("энергия", 1.0))),

        new CheckStep("Злые вокруг Бори без тебя",
            "Ночь. Открой H и смотри 2 минуты.",
            "Вокруг его дома появляются зомби, скелеты, пауки.",
            с -> farAway(с, 5).ночью()
            .через(1, BoryaHomeScenarios::goHome)),

        new CheckStep("Иди домой: зомби бьёт, есть меч",
            "Ночь. Нажми R, потом «Иди домой».",
            "Зомби бьёт Борю. У Бори меч: он отбивается и идёт домой.",
            с -> {
        SceneBuilder сц = farAway(с, 5);
        // Opening must come after farAway: its cleanSetup closes «бой» and the «fight» branch, so
        // in the other order the skills would be shut again.
        OpenSkills.открыть("borya", "бой");
        for (String н : List.of("м1", "м2", "м3", "м4", "б1", "б2", "б3"))
            OpenSkills.открыть("fight", н);
        // The armour and sword arrive at tick 1. The zombie hit waits until he starts home by
        // button, then 40 ticks more.
        сц.ночью().через(1, BoryaHomeScenarios::armBorya)
                .через(20, afterButton(40, BoryaHomeScenarios::zombieHits));
    }),

        new CheckStep("Иди домой: зомби сбил в воду",
            "Нажми R, потом «Иди домой».",
            "Зомби сбивает Борю в пруд. Он вылезает на берег подальше от зомби.",
            с -> farAway(с, 5)
            .через(20, afterButton(40, BoryaHomeScenarios::toPond))),

        new CheckStep("Дом: свой блок в яме",
            "Стой на месте и смотри на яму перед собой. Жди минуту.",
            "Боря в яме на своём блоке. Он вылезает, ломает блок с края ямы и остаётся наверху. В яме не сидит.",
            с -> cleanSetup(с).домик(HOUSE_POS)
                .поле(PIT_POS.method_10263() + 7, PIT_POS.method_10260(), 7)
                .через(1, BoryaHomeScenarios::intoPit)),

        new CheckStep("Иди домой: скелет стреляет",
            "Нажми R, потом «Иди домой». Смотри Боре вслед.",
            "Справа стоит скелет. В Борю дважды попадает стрела. Он не останавливается и бежит дальше домой.",
            с -> farAway(с, 5)
            .через(20, afterButton(10, BoryaHomeScenarios::whenFleeing))),

        new CheckStep("Течение: пещерный ручей",
            "Стой на месте и смотри вниз по ручью.",
            "Ты в пещере у истока ручья, Боря внизу. Примерно за 20 секунд он поднимается к тебе по ручью, против течения.",
            с -> {
        SceneBuilder сц = cleanSetup(с)
                .домик(HOUSE_POS).поле(X, Z, 5)
                .заТобой();
        // The builder is kept in сц so that toStream can reach its player, сц.ты, when it runs one
        // tick later.
        сц.через(1, б -> toStream(сц, б));
    }),

        new CheckStep("Иди домой: под землёй, ты не смотришь",
            "Ты стоишь спиной к Боре, он в пещере под землёй. Подожди 5 секунд и повернись назад.",
            "Боря уже наверху и бежит на запад, к дому. На месте не стоит.",
            с -> {
        SceneBuilder сц = farAway(с, 8);
        сц.через(1, б -> {
            // The player is teleported in place with yaw -90, and the head yaw is set to match, so
            // they face east, away from the home in the west.
            сц.ты.method_14251((class_3218) б.method_37908(), сц.ты.method_23317(), сц.ты.method_23318(),
                сц.ты.method_23321(), -90f, 0f);
            сц.ты.method_5847(-90f);
            // The same cave move as the watching step, but without afterWindow, so nothing calls
            // прервать on his tasks.
            toCave(б);
            б.flip("ходить за мной", false);
            б.домой();
        });
    })
    );
}
