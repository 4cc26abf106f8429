package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeGuess;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.wheel.Wheel;
import net.jalvetra.friend.wheel.WheelPick;
import net.jalvetra.friend.wood.Request;
import net.minecraft.class_1263;
import net.minecraft.class_1542;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2397;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Borya's wood work, started by the wheel order "Добудь дерева": he finds a tree, walks to
 * it, chops it and brings the logs; the order's stop and the refusals. World area around
 * (20000, 0); each test stands 100 blocks further along z.
 */
class WoodTest {
    static final class_2397 LEAVES = new class_2397();
    private final List<BoryaEntity> mine = new ArrayList<>();
    private final List<class_2338> blocks = new ArrayList<>();

    private static class_3218 world() { return TestGame.get().world; }

    private static class_3222 player() { return TestGame.get().player; }

    /** A Borya on a floor at (x, z), the player two blocks off, a morning past the world's first minutes. */
    private BoryaEntity borya(int x, int z) {
        TestGame.floor(x, z, 30);
        while (world().method_8510() < 3600) world().tickTimeForHost();   // the wheel refuses requests before that
        world().method_29199(1000);
        player().method_5814(x + 2.5, 64, z + 0.5);
        // a Borya that followed the player here would be the one the wheel finds
        world().method_18467(BoryaEntity.class, player().method_5829().method_1014(130)).forEach(BoryaEntity::method_31472);
        BoryaEntity b = TestGame.borya(x + 0.5, z + 0.5);
        mine.add(b);
        return b;
    }

    /** An oak: a trunk of h logs at (x, z) on the floor with a crown of leaves round its top. */
    private List<class_2338> tree(int x, int z, int h) {
        List<class_2338> logs = new ArrayList<>();
        for (int y = 64; y < 64 + h; y++) {
            class_2338 p = new class_2338(x, y, z);
            world().method_8501(p, class_2246.field_10431.method_9564());
            logs.add(p);
        }
        blocks.addAll(logs);
        int top = 64 + h - 1;
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                for (int y = top - 1; y <= top + 1; y++) {
                    class_2338 p = new class_2338(x + dx, y, z + dz);
                    if (world().method_8320(p).method_26215()) {
                        world().method_8501(p, LEAVES.method_9564());
                        blocks.add(p);
                    }
                }
        return logs;
    }

    private static long standing(List<class_2338> logs) {
        return logs.stream().filter(p -> world().method_8320(p).method_27852(class_2246.field_10431)).count();
    }

    private static void pick(String id) {
        ClientPlayNetworking.send(new WheelPick(id, Long.MIN_VALUE));
        TestGame.tick(1);
    }


    @AfterEach
    void away() {
        mine.forEach(BoryaEntity::method_31472);
        blocks.forEach(p -> world().method_8501(p, class_2246.field_10124.method_9564()));
        TestGame.tick(1);
    }

    @Test
    void wheelOrderSendsHimToChopTheTreeAndBringTheLogs() {
        BoryaEntity b = borya(20000, 0);
        List<class_2338> logs = tree(20008, 0, 4);
        pick(Wheel.ДЕРЕВО);
        Request р = b.дрова();
        assertNotNull(р, "the order made no request");
        assertTrue(TestGame.tickUntil(600, () -> standing(logs) == 0), b.tasks().now());
        assertTrue(TestGame.tickUntil(100, () -> b.howMany(class_1802.field_8583) == 4), "bag " + b.howMany(class_1802.field_8583));
        assertEquals(4, р.нарублено);
        // no other tree in reach: he brings what he has to the player, tossing it at his feet
        assertTrue(TestGame.tickUntil(600, () -> b.howMany(class_1802.field_8583) == 0), b.tasks().now());
        List<class_1542> given = world().method_18467(class_1542.class, player().method_5829().method_1014(4));
        assertEquals(4, given.stream().filter(e -> e.method_6983().method_31574(class_1802.field_8583))
                .mapToInt(e -> e.method_6983().method_7947()).sum());
        assertEquals("нет деревьев", р.бросил);
    }

    @Test
    void askingAgainIsGreyedAndStopLeavesTheTreeStanding() {
        BoryaEntity b = borya(20000, 100);
        List<class_2338> logs = tree(20020, 100, 4);
        pick(Wheel.ДЕРЕВО);
        Request р = b.дрова();
        assertTrue(TestGame.tickUntil(400, () -> р.шаг == Request.Step.ИДТИ), b.tasks().now());
        pick(Wheel.ДЕРЕВО);   // asked again while he is on his way: he says so, and the button greys
        assertTrue(р.ужеГоворил);
        var again = Wheel.ответы(player(), b, null).stream().filter(c -> c.id().equals(Wheel.ДЕРЕВО)).findFirst().orElseThrow();
        assertFalse(again.можно());
        pick(Wheel.ХВАТИТ);
        assertEquals("хватит", р.бросил);
        assertTrue(TestGame.tickUntil(400, () -> b.дрова() == null), р.шаг.name());   // "that's all": the job is over
        assertEquals(4, standing(logs));
        assertEquals(0, р.нарублено);
    }

    @Test
    void inTheRainHeRefusesAndTheButtonGreysUntilItStops() {
        BoryaEntity b = borya(20000, 200);
        tree(20008, 200, 4);
        world().method_27910(0, 6000, true, false);
        try {
            pick(Wheel.ДЕРЕВО);
            assertNull(b.дрова());
            assertEquals("дождь", b.дроваОтказ());
            var button = Wheel.ответы(player(), b, null).stream().filter(c -> c.id().equals(Wheel.ДЕРЕВО)).findFirst().orElseThrow();
            assertFalse(button.можно());
            assertEquals("Идёт дождь", button.почему());
        } finally {
            world().method_27910(6000, 0, false, false);
        }
    }

    @Test
    void aMinuteAfterTheCutHeGathersTheSaplingsThatFellThere() {
        BoryaEntity b = borya(20000, 300);
        b.дом().поставить(new HomeMemory.Home(20000.5, 300.5, 64, 68,
                new float[]{19996, 20004, 20004, 19996}, new float[]{296, 296, 304, 304},
                HomeGuess.HomeStage.ДОМ, 0.9, false, 0, player().method_5667()));
        class_2338 сундук = new class_2338(19997, 64, 297);
        world().method_8501(сундук, class_2246.field_10034.method_9564());
        blocks.add(сундук);
        List<class_2338> logs = tree(20010, 300, 4);
        pick(Wheel.ДЕРЕВО);
        assertTrue(TestGame.tickUntil(600, () -> standing(logs) == 0), b.tasks().now());
        assertTrue(TestGame.tickUntil(600, () -> b.дрова() == null), b.tasks().now());
        // the crown falls as the leaves decay: saplings land round the stump
        for (int i = 0; i < 3; i++) {
            class_1542 e = new class_1542(world(), 20009.5 + i, 64, 301.5, new class_1799(class_1802.field_17535));
            world().method_8649(e);
        }
        java.util.function.BooleanSupplier gone = () -> world().method_18467(class_1542.class, new class_238(new class_2338(20010, 64, 300)).method_1014(6))
                .stream().noneMatch(e -> e.method_6983().method_31574(class_1802.field_17535));
        // his idle wandering may take him over them first (its spots are random), and he picks them up on the way
        assertTrue(TestGame.tickUntil(1600, () -> gone.getAsBoolean() || "собирает саженцы".equals(b.tasks().current() == null ? null : b.tasks().current().name())),
                b.tasks().now());
        assertTrue(TestGame.tickUntil(600, gone), b.tasks().now());
        int inChest = ((class_1263) world().method_8321(сундук)).method_18861(class_1802.field_17535);
        assertEquals(3, b.howMany(class_1802.field_17535) + inChest);
    }

    @Test
    void heAsksBeforeChoppingATreeGrownFromYourSaplingAndDontTouchSparesIt() {
        BoryaEntity b = borya(20000, 400);
        class_2338 низ = new class_2338(20008, 64, 400);
        class_3218 w = world();
        class_2680 air = class_2246.field_10124.method_9564(), sapling = ((class_1747) class_1802.field_17535).method_7711().method_9564();
        // the player planted a sapling there (the block change the mixin reports), and it grew into a log
        Placed.ставитНачал();
        Placed.сменился(w, низ, air, sapling);
        Placed.ставитКончил();
        Placed.сменился(w, низ, sapling, air);
        Placed.сменился(w, низ, air, class_2246.field_10431.method_9564());
        List<class_2338> logs = tree(20008, 400, 4);
        pick(Wheel.ДЕРЕВО);
        Request р = b.дрова();
        assertTrue(TestGame.tickUntil(600, () -> "твоё".equals(р.вопрос)), b.tasks().now());
        assertEquals(Request.Step.СПРОСИТЬ, р.шаг);
        pick(Wheel.НЕЛЬЗЯ);   // "don't touch"
        assertTrue(TestGame.tickUntil(600, () -> b.дрова() == null || !р.идёт()), b.tasks().now());
        assertEquals(4, standing(logs));
        assertEquals(0, р.нарублено);
        assertTrue(р.нельзя.contains(низ.method_10063()));
    }

    /** Without an axe he asks you for one; a fishing rod you toss him meanwhile he tosses back to you. */
    @Test
    void aRodTossedWhileHeAsksForAnAxeIsTossedBack() {
        BoryaEntity b = borya(20000, 500);
        OpenSkills.открыть(OpenSkills.БОРЯ, "и1");   // he can use an axe, and has none
        try {
            tree(20010, 500, 4);
            pick(Wheel.ДЕРЕВО);
            Request р = b.дрова();
            assertTrue(TestGame.tickUntil(400, () -> "топор".equals(р.вопрос)), b.tasks().now());
            class_1542 удочка = new class_1542(world(), b.method_23317(), 64, b.method_23321(), new class_1799(class_1802.field_8378));
            удочка.method_6981(player());
            world().method_8649(удочка);
            assertTrue(TestGame.tickUntil(100, () -> b.howMany(class_1802.field_8378) == 1), b.tasks().now());
            assertTrue(TestGame.tickUntil(200, () -> b.howMany(class_1802.field_8378) == 0), b.tasks().now());
        } finally {
            OpenSkills.переключить(OpenSkills.БОРЯ, "и1");
        }
    }
}
