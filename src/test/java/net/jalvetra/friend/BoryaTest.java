package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.face.Peeper;
import net.jalvetra.friend.face.Peepers;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.home.HomeGuess;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.meter.Meters;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_5712;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Borya ticking in the world, Tasks.forBorya picking the highest-ranked task that claims him,
 * a few tasks in their situations, and his state through NBT, his ears and eyes.
 * Also the lupoglazych. World area around (12000, 0); each test stands 100 blocks further along z.
 */
class BoryaTest {
    private final List<BoryaEntity> mine = new ArrayList<>();

    private static class_3218 world() {
        return TestGame.get().world;
    }

    /** A Borya on a floor at (x, z) on a morning. */
    private BoryaEntity borya(int x, int z) {
        TestGame.floor(x, z, 30);
        world().method_29199(1000);
        BoryaEntity b = TestGame.borya(x + 0.5, z + 0.5);
        mine.add(b);
        return b;
    }

    private static void player(double x, double z) {
        TestGame.get().player.method_5814(x, 64, z);
    }



    @AfterEach
    void away() {
        mine.forEach(BoryaEntity::method_31472);
        TestGame.tick(1);
    }

    @Test
    void idleBoryaFollowsThePlayerWhoWentBeyondTheLeash() {
        BoryaEntity b = borya(12000, 0);
        player(12026.5, 0.5);
        assertTrue(TestGame.tickUntil(200, () -> "ходить за мной".equals(TestGame.task(b))), b.tasks().now());
        double было = b.method_5739(TestGame.get().player);
        TestGame.tick(100);
        assertTrue(b.method_5739(TestGame.get().player) < было - 8, "stayed at " + b.method_19538());
    }

    @Test
    void hungerOutranksFollowingAndHeEatsBreadFromHisBag() {
        BoryaEntity b = borya(12000, 100);
        b.meters().set(Meters.СЫТОСТЬ, 2.0);
        b.stow(new class_1799(class_1802.field_8229, 3));
        player(12026.5, 100.5);  // far enough that following claims him too
        assertTrue(TestGame.tickUntil(200, () -> b.tasks().current() != null));
        assertEquals("Поесть", TestGame.task(b));
        assertTrue(TestGame.tickUntil(400, () -> b.howMany(class_1802.field_8229) < 3), b.tasks().now());
        assertTrue(b.meters().value(Meters.СЫТОСТЬ) > 2.0);
    }

    @Test
    void atNightHeGoesToHisBedAndSleeps() {
        BoryaEntity b = borya(12000, 200);
        player(12003.5, 200.5);
        class_2338 голова = new class_2338(12004, 64, 204);
        BoryaBed.поставить(world(), b, class_2246.field_10069, голова, class_2350.field_11043);
        b.кровать().назначить(b, голова);
        world().method_29199(18000);
        assertTrue(TestGame.tickUntil(100, () -> "спать".equals(TestGame.task(b))), b.tasks().now());
        assertTrue(TestGame.tickUntil(400, b::method_6113), b.tasks().now());
        assertTrue(b.method_19538().method_1022(class_243.method_24953(голова)) < 1.0, "lies at " + b.method_19538());
    }

    @Test
    void atNightWithNoBedOfHisOwnHeSetsDownTheBedFromHisBagAndSleeps() {
        BoryaEntity b = borya(12000, 800);
        player(12003.5, 800.5);
        b.stow(new class_1799(class_1802.field_8789));
        world().method_29199(18000);
        assertTrue(TestGame.tickUntil(100, () -> b.кровать().где() != null), b.tasks().now());
        assertEquals(0, b.howMany(class_1802.field_8789));
        assertTrue(TestGame.tickUntil(400, b::method_6113), b.tasks().now());
        assertTrue(b.method_19538().method_1022(class_243.method_24953(b.кровать().где())) < 1.0, "lies at " + b.method_19538());
    }

    @Test
    void heBacksAwayFromAHostileComingClose() {
        BoryaEntity b = borya(12000, 300);
        player(12003.5, 300.5);
        class_1642 зомби = class_1299.field_6051.method_5883(world());
        зомби.method_5814(12006.5, 64, 304.5);
        world().method_8649(зомби);
        try {
            double было = b.method_5739(зомби);
            assertTrue(TestGame.tickUntil(100, () -> "враг атакует".equals(TestGame.task(b))), b.tasks().now());
            TestGame.tick(60);
            assertTrue(b.method_5739(зомби) > было + 1, "stood at " + b.method_19538());
        } finally {
            зомби.method_31472();
        }
    }

    /** Running home from a zombie, his way ends short of home after it is gone and the player came near: he is safe. */
    @Test
    void cutShortOnHisWayHomeWithTheZombieGoneHeIsSafe() {
        BoryaEntity b = borya(12000, 1000);
        player(12200.5, 1000.5);  // out of reach, so he runs home, not to the player
        for (int x = 12012; x <= 12019; x++)  // his home: a stone room east of him, a doorway in its west wall
            for (int z = 996; z <= 1004; z++)
                for (int y = 64; y <= 66; y++)
                    if (y == 66 || (x == 12012 || x == 12019 || z == 996 || z == 1004) && !(x == 12012 && z == 1000))
                        world().method_8501(new class_2338(x, y, z), class_2246.field_10340.method_9564());
        b.дом().поставить(new HomeMemory.Home(12016, 1000.5, 64, 66, new float[]{12013, 12019, 12019, 12013},
                new float[]{997, 997, 1004, 1004}, HomeGuess.HomeStage.ДОМ, 0.9, false, 0, TestGame.get().player.method_5667()));
        class_1642 зомби = class_1299.field_6051.method_5883(world());
        зомби.method_5814(11996.5, 64, 1000.5);
        world().method_8649(зомби);
        зомби.method_5980(b);  // its target, as its AI would set it
        assertTrue(TestGame.tickUntil(200, () -> b.tasks().now().contains("бежит домой")), b.tasks().now());
        зомби.method_31472();
        player(12000.5, 1020.5);
        b.stop();  // his way home ends short of it
        String log = StartJobsTest.лог(() -> TestGame.tick(3));
        assertTrue(log.contains("Боря: спасся (бежит домой)") && !log.contains("ДЕЛО УПАЛО"), log);
    }

    @Test
    void heFetchesWhatThePlayerTossedToHim() {
        BoryaEntity b = borya(12000, 400);
        player(12003.5, 400.5);
        TestGame.get().player.method_36456(90);  // facing him
        TestGame.tick(20);
        class_1542 брошено = new class_1542(world(), 12004.5, 64, 400.5, new class_1799(class_1802.field_8279, 2));
        брошено.method_6981(TestGame.get().player);
        брошено.method_6982(10);
        world().method_8649(брошено);
        assertTrue(TestGame.tickUntil(100, () -> "поднимает, что ты бросил".equals(TestGame.task(b))), b.tasks().now());
        assertTrue(TestGame.tickUntil(200, () -> !брошено.method_5805()), "still lying, he is at " + b.method_19538());
        assertEquals(2, b.howMany(class_1802.field_8279));
    }

    @Test
    void hisStateSurvivesSaveAndLoad() {
        BoryaEntity b = borya(12000, 500);
        b.meters().set(Meters.СЫТОСТЬ, 3.5);
        b.stow(new class_1799(class_1802.field_8229, 7));
        b.diary().write(5L, "тест", "записал", "", 1, "глава");
        b.кровать().назначить(b, new class_2338(12004, 64, 504));
        class_2487 tag = new class_2487();
        b.method_5652(tag);

        BoryaEntity again = TestGame.borya(12000.5, 505.5);
        mine.add(again);
        again.method_5749(tag);
        assertEquals(3.5, again.meters().value(Meters.СЫТОСТЬ), 1e-9);
        assertEquals(7, again.howMany(class_1802.field_8229));
        assertNotNull(again.diary().last("тест"));
        assertEquals("записал", again.diary().last("тест").detail());
        assertEquals(new class_2338(12004, 64, 504), again.кровать().где());
    }

    /** The player sprinting beside him on open ground, 0.2 a tick, is asked where they are running after two minutes of it, and not while he flies. */
    @Test
    void afterTwoMinutesOfRunningBesideHimHeAsksWhereWeAreRunning() {
        BoryaEntity b = borya(12000, 900);
        TestGame.floor(12000, 900, 34);
        class_1657 ты = TestGame.get().player, клиента = TestGame.get().client.field_1724;
        double[] угол = {0};
        Runnable бежать = () -> {  // the client's player runs a circle of radius 30, facing his way; the start carries it to the server's
            угол[0] += 0.2 / 30;
            клиента.method_5808(12000.5 + 30 * Math.cos(угол[0]), 64, 900.5 + 30 * Math.sin(угол[0]),
                    (float) Math.toDegrees(угол[0]), 0);
            TestGame.tick(1);
        };
        try {
            player(12030.5, 900.5);
            клиента.method_5728(true);
            ты.method_5728(true);  // as the client's sprint packet carries it
            for (int i = 0; i < 2600 && b.долгийБег().бег() < 2300; i++) бежать.run();
            assertEquals(2300, b.долгийБег().бег(), b.tasks().now());

            ты.method_31549().field_7479 = true;
            for (int i = 0; i < 300; i++) бежать.run();
            assertEquals(2300, b.долгийБег().бег(), "flying is no running");
            assertEquals(0, b.met().встреч(Lines.ДОЛГИЙ_БЕГ));

            ты.method_31549().field_7479 = false;
            for (int i = 0; i < 300 && b.met().встреч(Lines.ДОЛГИЙ_БЕГ) == 0; i++) бежать.run();
            assertEquals(1, b.met().встреч(Lines.ДОЛГИЙ_БЕГ), b.tasks().now());
        } finally {
            клиента.method_5728(false);
            ты.method_5728(false);
            ты.method_31549().field_7479 = false;
        }
    }

    /** A Borya made in a world hears a game event emitted near him and his eyes turn to it. */
    @Test
    void hisEarsHearANoiseNearbyAndHisEyesTurnToIt() {
        BoryaEntity b = borya(12000, 600);
        player(12003.5, 600.5);
        assertTrue(TestGame.tickUntil(200, () -> "nothing to do".equals(TestGame.task(b))), b.tasks().now());
        class_2338 где = new class_2338(12006, 64, 604);
        world().method_43276(class_5712.field_28164, где, class_5712.class_7397.method_43286(null, null));
        assertTrue(b.уши().есть(world().method_8510(), з -> з.это(class_5712.field_28164)));
        TestGame.tick(2);
        assertTrue(b.eyes().оглядывается());
        assertEquals(class_243.method_24953(где), b.eyes().итогЦель());

        // Beyond his hearing range the world hands him nothing.
        world().method_43276(class_5712.field_28178, new class_2338(12040, 64, 600), class_5712.class_7397.method_43286(null, null));
        assertFalse(b.уши().есть(world().method_8510(), з -> з.это(class_5712.field_28178)));
    }

    /** The lupoglazych's eyes, set with the gaze wand, follow the entity they were set on and blink now and then. */
    @Test
    void theLupoglazychsEyesFollowTheirTargetAndBlink() {
        TestGame.floor(12000, 700, 12);
        Peeper лупоглазыч = Peepers.PEEPER.method_5883(world());
        лупоглазыч.method_5814(12000.5, 64, 700.5);
        world().method_8649(лупоглазыч);
        BoryaEntity цель = borya(12004, 703);
        class_1657 ты = TestGame.get().player;
        try {
            Peepers.GAZE.method_7847(new class_1799(Peepers.GAZE), ты, цель, class_1268.field_5808);
            TestGame.tick(2);
            assertEquals(цель.method_33571(), лупоглазыч.eyes().итогЦель());
            цель.method_5814(11996.5, 64, 698.5);
            TestGame.tick(2);
            assertEquals(цель.method_33571(), лупоглазыч.eyes().итогЦель());

            int моргал = лупоглазыч.eyes().face().blink();
            assertTrue(TestGame.tickUntil(400, () -> лупоглазыч.eyes().face().blink() > моргал), "never blinked");
        } finally {
            Peepers.GAZE.method_7836(world(), ты, class_1268.field_5808);  // released
            лупоглазыч.method_31472();
        }
    }
}
