package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.meter.Meters;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.task.Boom;
import net.jalvetra.friend.task.Faint;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1541;
import net.minecraft.class_1542;
import net.minecraft.class_1548;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4050;
import net.minecraft.class_5712;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Danger and rescue: Boom (a blast or a lit fuse near him), Fear, SeekWetShelter, Water and
 * Ashore, Hide, Faint/Fallen, WalledInTask (the walled-in detection), Teleport, Flower and
 * GiftTask. World area around (26000, 0); each test 100 blocks further along z.
 */
class DangerTest {
    static final int X = 26000;
    private final List<class_1297> mine = new ArrayList<>();

    private static class_3218 world() {
        return TestGame.get().world;
    }

    /** A Borya on a floor at (x, z) on a morning, the player three blocks east of him. */
    private BoryaEntity borya(int x, int z) {
        TestGame.floor(x, z, 30);
        world().method_29199(1000);
        TestGame.get().player.method_5814(x + 3.5, 64, z + 0.5);
        BoryaEntity b = TestGame.borya(x + 0.5, z + 0.5);
        mine.add(b);
        return b;
    }



    @AfterEach
    void away() {
        mine.forEach(class_1297::method_31472);
        TestGame.get().player.method_5814(0.5, 64, 0.5);
        TestGame.tick(1);
    }

    // ---------------------------------------------------------------- Boom

    /** Something blows up near him: he flinches and says so or writes it down. */
    @Test
    void aBlastNearbyMakesHimFlinch() {
        BoryaEntity b = borya(X, 0);
        assertTrue(TestGame.tickUntil(200, () -> "nothing to do".equals(TestGame.task(b))), b.tasks().now());
        world().method_43276(class_5712.field_28178, new class_2338(X, 64, 6), class_5712.class_7397.method_43286(null, null));
        assertTrue(TestGame.tickUntil(5, () -> "грохот".equals(TestGame.task(b))), b.tasks().now());
        assertTrue(TestGame.tickUntil(200, () -> b.met().встреч(Lines.ВЗРЫВ) > 0 || b.diary().last("вздрогнул") != null),
                "neither flinched nor said a word");
    }

    /** A creeper he had seen blows up: that was to be expected, he only stares at the spot in silence. */
    @Test
    void aCreeperHeHadSeenBlowsUpAndHeStaresSilently() {
        BoryaEntity b = borya(X, 1400);
        assertTrue(TestGame.tickUntil(200, () -> "nothing to do".equals(TestGame.task(b))), b.tasks().now());
        class_1548 крипер = class_1299.field_6046.method_5883(world());
        крипер.method_5814(X + 0.5, 64, 1406.5);  // in front of him
        world().method_8649(крипер);
        mine.add(крипер);
        assertTrue(TestGame.tickUntil(20, () -> b.враги().помнит(крипер.method_5667())), "never saw it");
        крипер.method_31472();
        world().method_43276(class_5712.field_28178, new class_2338(X, 64, 1406), class_5712.class_7397.method_43286(крипер, null));
        assertTrue(TestGame.tickUntil(5, () -> b.tasks().current() instanceof Boom), b.tasks().now());
        assertEquals("КРИПЕР_РВАНУЛ", ((Boom) b.tasks().current()).ход());
        assertEquals(0, b.met().встреч(Lines.ВЗРЫВ), "nothing said");
    }

    /**
     * The player lights dynamite beside him: he runs at least 9 blocks from it, then looks where it
     * blew up. A hiss with no player behind it leaves him be.
     */
    @Test
    void dynamiteThePlayerLitMakesHimRun() {
        BoryaEntity b = borya(X, 100);
        assertTrue(TestGame.tickUntil(200, () -> "nothing to do".equals(TestGame.task(b))), b.tasks().now());
        class_1541 динамит = new class_1541();
        динамит.method_5814(X + 0.5, 64, 104.5);  // in front of him
        world().method_8649(динамит);
        mine.add(динамит);
        class_2338 где = new class_2338(X, 64, 104);
        world().method_43276(class_5712.field_28727, где, class_5712.class_7397.method_43286(null, null));
        TestGame.tick(5);
        assertEquals("nothing to do", TestGame.task(b), "nobody lit it");

        динамит.ownerForHost = TestGame.get().player;
        world().method_43276(class_5712.field_28727, где, class_5712.class_7397.method_43286(TestGame.get().player, null));
        assertTrue(TestGame.tickUntil(5, () -> "грохот".equals(TestGame.task(b))), b.tasks().now());
        assertTrue(TestGame.tickUntil(200, () -> b.method_5739(динамит) >= 9), "stayed at " + b.method_19538() + " " + b.tasks().now());
        assertNotNull(b.diary().last("игрок поджёг динамит"));

        динамит.method_31472();
        world().method_43276(class_5712.field_28178, где, class_5712.class_7397.method_43286(динамит, null));
        TestGame.tick(2);
        assertEquals("ПОСЛЕ_ВЗРЫВА", ((Boom) b.tasks().current()).ход(), "he looks where it blew up");
    }

    // ---------------------------------------------------------------- Fear

    /** A bee comes close: he is frightened and gets away from it. */
    @Test
    void aBeeCloseByFrightensHimAway() {
        BoryaEntity b = borya(X, 200);
        assertTrue(TestGame.tickUntil(200, () -> "nothing to do".equals(TestGame.task(b))), b.tasks().now());
        var пчела = class_1299.field_20346.method_5883(world());
        пчела.method_5814(X + 2.5, 64, 200.5);
        world().method_8649(пчела);
        mine.add(пчела);
        assertTrue(TestGame.tickUntil(20, () -> "страх".equals(TestGame.task(b))), b.tasks().now());
        TestGame.tick(100);
        assertTrue(b.method_5739(пчела) > 4, "stayed at " + b.method_19538());
    }

    // ---------------------------------------------------------------- SeekWetShelter

    /** On fire with no water near he does not run; with a pool a few steps off he runs into it and goes out. */
    @Test
    void onFireHeRunsIntoWater() {
        BoryaEntity b = borya(X, 700);
        assertTrue(TestGame.tickUntil(200, () -> "nothing to do".equals(TestGame.task(b))), b.tasks().now());
        b.method_20803(60);
        TestGame.tick(10);
        assertFalse("тушится".equals(TestGame.task(b)), "no water within reach");
        b.method_5646();

        for (int x = X + 4; x <= X + 5; x++)
            for (int z = 700; z <= 701; z++)
                world().method_8501(new class_2338(x, 64, z), class_2246.field_10382.method_9564());  // a puddle on the floor
        b.method_20803(300);
        assertTrue(TestGame.tickUntil(10, () -> "тушится".equals(TestGame.task(b))), b.tasks().now());
        assertTrue(TestGame.tickUntil(160, () -> !b.method_5809()), "still burning at " + b.method_19538());
        assertTrue(b.method_5799(), "put out in the water");
    }

    // ---------------------------------------------------------------- Water / Ashore

    /**
     * The player pushed him into the water: once out, with the player a few steps off, he walks up
     * to him and tells him about it.
     */
    @Test
    void pushedIntoTheWaterHeComesAshoreToTellYou() {
        BoryaEntity b = borya(X, 1200);
        var ты = TestGame.get().player;
        assertTrue(TestGame.tickUntil(200, () -> "nothing to do".equals(TestGame.task(b))), b.tasks().now());
        for (int x = X - 2; x <= X + 2; x++)
            for (int z = 1198; z <= 1202; z++)
                world().method_8501(new class_2338(x, 64, z), class_2246.field_10382.method_9564());  // a pool round him
        b.method_5697(ты);
        TestGame.tick(10);
        b.method_5814(X - 3.5, 64, 1200.5);  // climbed out on the west bank
        ты.method_5814(X + 4.5, 64, 1200.5);
        assertTrue(TestGame.tickUntil(40, () -> "вылез из воды".equals(TestGame.task(b))), b.tasks().now());
        assertTrue(TestGame.tickUntil(200, () -> b.met().встреч(Lines.ВОДА_СТОЛКНУЛ) > 0), b.tasks().now());
        assertTrue(b.method_5739(ты) <= 3.5, "told it from " + b.method_19538());
        assertTrue(b.злится(), "and sulks");
    }

    // ---------------------------------------------------------------- Hide

    /** Caught in the rain, he goes under a roof nearby; set on fire there, he runs out into the rain, which puts him out. */
    @Test
    void inTheRainHeGoesUnderARoof() {
        BoryaEntity b = borya(X, 1300);
        assertTrue(TestGame.tickUntil(200, () -> "nothing to do".equals(TestGame.task(b))), b.tasks().now());
        for (int x = X + 4; x <= X + 6; x++)
            for (int z = 1299; z <= 1301; z++) world().method_8501(new class_2338(x, 67, z), class_2246.field_10340.method_9564());
        world().method_27910(0, 6000, true, false);
        try {
            assertTrue(TestGame.tickUntil(200, () -> "укрыться".equals(TestGame.task(b))), b.tasks().now() + " " + b.укрытие().словами());
            assertTrue(TestGame.tickUntil(200, () -> b.погода().вУкрытии()), "still in the rain at " + b.method_19538());
            b.method_20803(300);
            String log = StartJobsTest.лог(() -> TestGame.tickUntil(20, () -> "тушится".equals(TestGame.task(b))));
            assertTrue(log.contains("Боря: горю — бегу под дождь"), log);
            assertTrue(TestGame.tickUntil(160, () -> !b.method_5809()), "still burning at " + b.method_19538());
            assertTrue(world().method_8520(b.method_24515().method_10084()) && !b.method_5799(), "put out by the rain");
        } finally {
            world().method_27910(6000, 0, false, false);
        }
    }

    /** Floating deep under water, with his breath running out he decides to dive for an air pocket or to surface. */
    @Test
    void deepUnderWaterHeMindsHisBreath() {
        BoryaEntity b = borya(X, 1800);
        for (int x = X - 3; x <= X + 3; x++)
            for (int z = 1797; z <= 1803; z++)
                for (int y = 64; y <= 72; y++) world().method_8501(new class_2338(x, y, z), class_2246.field_10382.method_9564());
        b.method_5814(X + 0.5, 68, 1800.5);
        String log = StartJobsTest.лог(() -> TestGame.tickUntil(300, () -> b.method_5669() < 60));
        assertTrue(log.contains("Ходок: воздуха "), log);
    }

    // ---------------------------------------------------------------- Fallen / Faint

    /** A lethal hit does not kill him: he lies unconscious at one health, takes no further harm, and stays down. */
    @Test
    void aLethalHitKnocksHimOut() {
        BoryaEntity b = borya(X, 300);
        var удар = world().method_48963().method_48830();
        b.method_5643(удар, 1000f);
        assertTrue(b.method_5805(), "he does not die");
        assertTrue(b.погиб());
        assertEquals(1.0f, b.method_6032());
        assertNotNull(b.diary().last(BoryaEntity.ПОГИБ));
        assertFalse(b.method_5643(удар, 5f), "no harm while knocked out");
        TestGame.tick(3);
        assertEquals("без сознания", TestGame.task(b));
        assertTrue(b.method_41328(class_4050.field_18078), "lying");
        TestGame.tick(100);
        assertEquals("без сознания", TestGame.task(b), "he stays down till revived");
    }

    /** Knocked out while fleeing the water, he still lies down there and keeps his breath. */
    @Test
    void knockedOutWhileFleeingHeLiesDown() {
        BoryaEntity b = borya(X, 1900);
        for (int x = X - 2; x <= X + 2; x++)
            for (int z = 1898; z <= 1902; z++)
                for (int y = 64; y <= 65; y++) world().method_8501(new class_2338(x, y, z), class_2246.field_10382.method_9564());
        assertTrue(TestGame.tickUntil(40, b::fleeing), b.tasks().now());
        b.method_5643(world().method_48963().method_48830(), 1000f);
        TestGame.tick(20);
        assertEquals("без сознания", TestGame.task(b));
        assertTrue(b.method_41328(class_4050.field_18078), "lying");
        assertEquals(b.method_5748(), b.method_5669(), "his air kept full");
    }

    /** Out of energy he falls into a faint and lies; rested to 3 he gets up. */
    @Test
    void outOfEnergyHeFaintsAndGetsUpRested() {
        BoryaEntity b = borya(X, 400);
        b.meters().set(Meters.ЭНЕРГИЯ, 0.0);
        assertTrue(TestGame.tickUntil(20, () -> "обморок".equals(TestGame.task(b))), b.tasks().now());
        assertTrue(TestGame.tickUntil(80, () -> Faint.лежит(b)), "never lay down");
        TestGame.tick(1);
        assertTrue(b.method_41328(class_4050.field_18078), "lying");
        b.meters().set(Meters.ЭНЕРГИЯ, 3.5);
        assertTrue(TestGame.tickUntil(100, () -> !"обморок".equals(TestGame.task(b))), b.tasks().now());
        assertFalse(b.method_41328(class_4050.field_18078), "still lying");
    }

    // ---------------------------------------------------------------- WalledInTask

    /** The player walls him in: the last block laid is the one blamed, he takes offence. */
    @Test
    void walledInByThePlayerHeTakesOffence() {
        BoryaEntity b = borya(X, 500);
        TestGame.tick(20);
        class_2338 он = new class_2338(X, 64, 500);
        поставить(он.method_10069(0, 2, 0));  // a roof, then walls round him, the east side left open
        for (int dy = 0; dy <= 1; dy++)
            for (var d : new int[][] {{-1, 0}, {0, 1}, {0, -1}})
                поставить(он.method_10069(d[0], dy, d[1]));
        class_2338 последний = он.method_10069(1, 1, 0);
        TestGame.tick(5);
        assertNull(b.замуровал(), "one way out is left");
        поставить(последний);
        assertTrue(TestGame.tickUntil(5, () -> "замурован".equals(TestGame.task(b))), b.tasks().now());
        assertEquals(последний, b.замуровал());
        assertEquals(TestGame.get().player.method_5667(), b.замуровалКто());
        assertTrue(b.злится(), "he is offended");
        assertEquals(1, b.met().встреч(Lines.ЗАМУРОВАН_ЗАЧЕМ), "and asks why");
    }

    /** Walled in together with the player it is a shelter, not an offence. */
    @Test
    void walledInTogetherWithThePlayerIsAShelter() {
        BoryaEntity b = borya(X, 800);
        TestGame.get().player.method_5814(X + 1.5, 64, 800.5);
        TestGame.tick(20);
        for (int dx = 0; dx <= 1; dx++) поставить(new class_2338(X + dx, 66, 800));
        for (int dy = 64; dy <= 65; dy++) {
            поставить(new class_2338(X - 1, dy, 800));
            for (int dx = 0; dx <= 1; dx++) {
                поставить(new class_2338(X + dx, dy, 799));
                поставить(new class_2338(X + dx, dy, 801));
            }
        }
        поставить(new class_2338(X + 2, 64, 800));
        поставить(new class_2338(X + 2, 65, 800));
        TestGame.tick(5);
        assertNull(b.замуровал());
        assertFalse(b.злится());
    }

    /** The player laid a block as a placement, the way the block-item hook marks it. */
    static void поставить(class_2338 где) {
        class_2680 было = world().method_8320(где);
        Placed.ставитНачал();
        world().method_8501(где, class_2246.field_10340.method_9564());
        Placed.сменился(world(), где, было, class_2246.field_10340.method_9564());
        Placed.ставитКончил();
    }

    // ---------------------------------------------------------------- Teleport

    /** The player went far away: idle Borya appears near him, out of his sight. */
    @Test
    void farFromThePlayerHeComesToHim() {
        BoryaEntity b = borya(X, 600);
        TestGame.tick(40);
        TestGame.floor(X + 100, 600, 20);
        var ты = TestGame.get().player;
        ты.method_5814(X + 100.5, 64, 600.5);
        ты.method_36456(-90);  // facing east, away from him
        assertTrue(TestGame.tickUntil(100, () -> b.method_5739(ты) < 20), "stayed at " + b.method_19538() + " " + b.tasks().now());
    }

    /** While the player looks his way he is not moved: he would be seen appearing. */
    @Test
    void notWhileThePlayerLooksHisWay() {
        BoryaEntity b = borya(X, 900);
        TestGame.tick(40);
        TestGame.floor(X + 100, 900, 20);
        var ты = TestGame.get().player;
        ты.method_5814(X + 100.5, 64, 900.5);
        ты.method_36456(90);  // facing west, toward him
        TestGame.tick(100);
        assertTrue(b.method_5739(ты) > 60, "moved to " + b.method_19538());
    }

    // ---------------------------------------------------------------- Flower

    /** The player tosses him a poppy: he picks it up, looks at it and says something about it. */
    @Test
    void aTossedFlowerIsPickedUpAndRemarkedOn() {
        BoryaEntity b = borya(X, 1000);
        var ты = TestGame.get().player;
        ты.method_36456(90);  // facing him
        assertTrue(TestGame.tickUntil(200, () -> "nothing to do".equals(TestGame.task(b))), b.tasks().now());
        class_1542 брошено = new class_1542(world(), X + 1.5, 64, 1000.5, new class_1799(class_1802.field_8880));
        брошено.method_6981(ты);
        брошено.method_6982(10);
        world().method_8649(брошено);
        mine.add(брошено);
        assertTrue(TestGame.tickUntil(200, () -> "цветок".equals(TestGame.task(b))), b.tasks().now());
        assertTrue(TestGame.tickUntil(300, () -> b.met().встреч(Lines.цветок("poppy")) > 0), b.tasks().now());
        assertFalse(брошено.method_5805(), "picked up");
    }

    /** A flower tossed into a closed stone box: the walk to it times out and he does not set off for it again. */
    @Test
    void aFlowerHeCannotGetToIsGivenUpAfterTheWalk() {
        BoryaEntity b = borya(X, 2000);
        world().method_29199(24000 + 1000);   // the second morning: "follow me" holds
        try {
            var ты = TestGame.get().player;
            b.stow(new class_1799(class_1802.field_8831, 100));   // blocks enough: no digging beside you
            b.flip("ходить за мной", true);
            assertTrue(TestGame.tickUntil(200, () -> "ходить за мной · рядом".equals(b.tasks().now())), b.tasks().now());
            for (int dx = -1; dx <= 1; dx++) for (int dy = 0; dy <= 2; dy++) for (int dz = -1; dz <= 1; dz++)
                if (dx != 0 || dz != 0 || dy == 2) поставить(new class_2338(X + 3 + dx, 64 + dy, 2005 + dz));
            ты.method_36456((float) Math.toDegrees(Math.atan2(ты.method_23317() - b.method_23317(), b.method_23321() - ты.method_23321())));
            class_1542 брошено = new class_1542(world(), X + 3.5, 64, 2005.5, new class_1799(class_1802.field_8880));
            брошено.method_6981(ты);
            world().method_8649(брошено);
            mine.add(брошено);
            assertTrue(TestGame.tickUntil(100, () -> "цветок".equals(TestGame.task(b))), b.tasks().now());
            assertTrue(TestGame.tickUntil(300, () -> !"цветок".equals(TestGame.task(b))), b.tasks().now());
            assertFalse(TestGame.tickUntil(300, () -> "цветок".equals(TestGame.task(b))
                    || "за подарком на ходу".equals(TestGame.task(b))), "walks to it again");
        } finally {
            world().method_29199(1000);
        }
    }

    // ---------------------------------------------------------------- GiftTask

    /** Following the player, he stops for what the player tossed him on the way and picks it up. */
    @Test
    void aGiftTossedOnTheWayIsPickedUpWhileFollowing() {
        BoryaEntity b = borya(X, 1100);
        var ты = TestGame.get().player;
        ты.method_5814(X + 20.5, 64, 1100.5);
        ты.method_36456(90);  // facing him
        assertTrue(TestGame.tickUntil(200, () -> "ходить за мной".equals(TestGame.task(b))), b.tasks().now());
        class_1542 брошено = new class_1542(world(), b.method_23317() + 3, 64, 1100.5, new class_1799(class_1802.field_8279, 2));
        брошено.method_6981(ты);
        брошено.method_6982(10);
        world().method_8649(брошено);
        mine.add(брошено);
        assertTrue(TestGame.tickUntil(100, () -> "за подарком на ходу".equals(TestGame.task(b))), b.tasks().now());
        assertTrue(TestGame.tickUntil(200, () -> !брошено.method_5805()), "still lying, he is at " + b.method_19538());
        assertEquals(2, b.howMany(class_1802.field_8279));
    }
}
