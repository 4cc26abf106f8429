package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.item.КиркаХозяйки;
import net.jalvetra.friend.skills.MineProgress;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.wheel.Wheel;
import net.jalvetra.friend.wheel.WheelPick;
import net.jalvetra.friend.wheel.WheelShow;
import net.minecraft.class_1268;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Borya's mining — the pickaxe skill, learning beside you in a mine, a vein
 * found and worked, ore shown and handed over. Each test digs its own small mine at y = -20 (deep
 * below the generator's surface) around (22000, 0), 100 blocks further along z each.
 */
class MiningTest {
    static final int X = 22000, Y = -20;
    private final List<BoryaEntity> mine = new ArrayList<>();

    private static class_3218 world() {
        return TestGame.get().world;
    }

    private static void set(int x, int y, int z, class_2248 block) {
        world().method_8501(new class_2338(x, y, z), block.method_9564());
    }

    /** A stone floor under a cleared gallery at y = Y around (X, z), with Borya at its middle and you 3 blocks west. */
    private BoryaEntity gallery(int z) {
        for (int x = X - 12; x <= X + 12; x++)
            for (int zz = z - 12; zz <= z + 12; zz++) {
                set(x, Y - 1, zz, class_2246.field_10340);
                for (int y = Y; y <= Y + 4; y++) set(x, y, zz, class_2246.field_10124);
            }
        world().method_29199(1000);
        BoryaEntity b = TestGame.borya(X + 0.5, z + 0.5);
        b.method_5814(X + 0.5, Y, z + 0.5);
        mine.add(b);
        TestGame.get().player.method_5814(X - 2.5, Y, z + 0.5);
        return b;
    }

    /** A coal vein of three blocks in a stone wall 4 blocks east of Borya. */
    private static List<class_2338> coal(int z) {
        for (int y = Y; y <= Y + 3; y++)
            for (int zz = z - 3; zz <= z + 3; zz++) set(X + 4, y, zz, class_2246.field_10340);
        List<class_2338> vein = List.of(new class_2338(X + 4, Y, z), new class_2338(X + 4, Y + 1, z),
                new class_2338(X + 4, Y + 1, z + 1));
        vein.forEach(p -> world().method_8501(p, class_2246.field_10418.method_9564()));
        return vein;
    }



    /** Ticks n times; the names of the tasks he took meanwhile. */
    private static Set<String> watch(BoryaEntity b, int n) {
        Set<String> took = new HashSet<>();
        for (int i = 0; i < n; i++) {
            TestGame.tick(1);
            took.add(TestGame.task(b));
        }
        return took;
    }

    private static boolean all(List<class_2338> cells, class_2248 block) {
        return cells.stream().allMatch(p -> world().method_8320(p).method_26204() == block);
    }

    /** You broke an ore block: it is gone, then PlayerBlockBreakEvents.AFTER fires as the game fires it. */
    private static void youBreak(class_2338 p) {
        class_2680 was = world().method_8320(p);
        world().method_8501(p, class_2246.field_10124.method_9564());
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world(), TestGame.get().player, p, was, null);
    }

    @AfterEach
    void away() {
        mine.forEach(BoryaEntity::method_31472);
        MineProgress.сброс();
        if (OpenSkills.шахта()) OpenSkills.переключить(OpenSkills.БОРЯ, "шахта");
        TestGame.tick(1);
    }

    @Test
    void withThePickaxeSkillHeMinesAVeinBesideYouAndKeepsTheOre() {
        BoryaEntity b = gallery(0);
        MineProgress.плюсУровень();   // the starter pickaxe "к1"
        b.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8647));
        List<class_2338> vein = coal(0);
        assertTrue(TestGame.tickUntil(200, () -> "добывает руду".equals(TestGame.task(b))), b.tasks().now());
        assertTrue(TestGame.tickUntil(1200, () -> vein.stream().allMatch(p -> world().method_8320(p).method_26215())),
                b.tasks().now() + " at " + b.method_19538());
        TestGame.tick(20);
        assertEquals(3, b.howMany(class_1802.field_8713));
        assertEquals(3, b.кирка().своя(b).get(class_1802.field_8713));
    }

    // The mistress's pickaxe has 40 blocks of life: each ore block wears it by one, the 40th breaks
    // it in his hand, and he stands grieving for it.
    @Test
    void theMistresssPickaxeBreaksAfterFortyBlocksAndHeGrievesForIt() {
        BoryaEntity b = gallery(700);
        MineProgress.плюсУровень();
        b.method_6122(class_1268.field_5808, КиркаХозяйки.новая());
        List<class_2338> wall = new ArrayList<>();   // a coal wall of 44 blocks 4 east of him
        for (int y = Y; y <= Y + 3; y++)
            for (int z = 695; z <= 705; z++) wall.add(new class_2338(X + 4, y, z));
        wall.forEach(p -> world().method_8501(p, class_2246.field_10418.method_9564()));
        assertTrue(TestGame.tickUntil(6000, () -> "грустит о кирке хозяйки".equals(TestGame.task(b))),
                b.tasks().now() + " at " + b.method_19538());
        assertEquals(40, wall.stream().filter(p -> world().method_8320(p).method_26215()).count());
        assertFalse(КиркаХозяйки.она(b.method_6047()));
    }

    @Test
    void withoutTheSkillOrAboveHisStageHeLeavesTheOreAlone() {
        BoryaEntity b = gallery(100);
        b.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8647));
        List<class_2338> vein = coal(100);
        assertFalse(watch(b, 300).contains("добывает руду"));
        assertTrue(all(vein, class_2246.field_10418));

        // The starter pickaxe skill only: iron wants the stone pickaxe stage, and a stone pickaxe is above his stage.
        MineProgress.плюсУровень();
        vein.forEach(p -> world().method_8501(p, class_2246.field_10212.method_9564()));
        b.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8387));
        assertFalse(watch(b, 300).contains("добывает руду"));
        assertTrue(all(vein, class_2246.field_10212));
    }

    @Test
    void lavaBesideTheVeinKeepsHimFromMiningIt() {
        BoryaEntity b = gallery(200);
        MineProgress.плюсУровень();
        b.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8647));
        List<class_2338> vein = coal(200);
        set(X + 3, Y, 202, class_2246.field_10164);   // a lava pool in the gallery, two blocks from the vein
        assertFalse(watch(b, 300).contains("добывает руду"));
        assertTrue(all(vein, class_2246.field_10418));
    }

    @Test
    void beforeHeCanMineHeShowsYouTheOreHeFound() {
        BoryaEntity b = gallery(300);
        OpenSkills.открыть(OpenSkills.БОРЯ, "шахта");   // the mine branch is open, the pickaxe skill not yet
        List<class_2338> vein = coal(300);
        assertTrue(TestGame.tickUntil(300, () -> "показывает руду".equals(TestGame.task(b))), b.tasks().now());
        assertTrue(TestGame.tickUntil(300, () -> b.method_19538().method_1022(vein.get(0).method_46558()) < 2.5),
                b.tasks().now() + " at " + b.method_19538());
        assertTrue(all(vein, class_2246.field_10418));
    }

    @Test
    void afterWatchingYouMineTwoOresTogetherHeLearnsToMine() {
        BoryaEntity b = gallery(400);
        OpenSkills.открыть(OpenSkills.БОРЯ, "шахта");
        MineProgress.вместеСтало(3600);   // an hour of mine time together already
        b.stow(new class_1799(class_1802.field_8647));
        List<class_2338> vein = coal(400);
        world().method_8501(new class_2338(X + 4, Y + 2, 400), class_2246.field_10212.method_9564());
        youBreak(vein.get(0));
        youBreak(new class_2338(X + 4, Y + 2, 400));
        assertEquals(2, MineProgress.рудыУчёбы().size(), MineProgress.рудыУчёбы().toString());
        assertTrue(TestGame.tickUntil(200, () -> "учится копать".equals(TestGame.task(b))), b.tasks().now());
        assertTrue(TestGame.tickUntil(100, () -> MineProgress.уровень() == 1));
        assertTrue(MineProgress.взят(MineProgress.КИРКА));
    }

    @Test
    void giveMeOreOnTheWheelHeThrowsHisOwnOreAtYourFeet() {
        BoryaEntity b = gallery(500);
        MineProgress.плюсУровень();
        OpenSkills.открыть(OpenSkills.БОРЯ, "шахта");
        class_2487 вместе = new class_2487();   // you went down into the mine together: the follow button is locked
        вместе.method_10556("ШахтаВместе", true);
        b.шахта().load(вместе);
        PayloadsTest.openClient();
        try {
            WheelShow show = PayloadsTest.ask(null);
            assertEquals("У Бори нет руды", PayloadsTest.choice(show, Wheel.ОТДАЙ_РУДУ).почему());

            class_2487 своя = new class_2487();   // three coal he dug himself
            class_2487 добыто = new class_2487();
            добыто.method_10569("minecraft:coal", 3);
            своя.method_10566("КиркаДобыто", добыто);
            b.кирка().load(своя);
            b.stow(new class_1799(class_1802.field_8713, 3));
            assertTrue(PayloadsTest.choice(PayloadsTest.ask(null), Wheel.ОТДАЙ_РУДУ).можно());
            ClientPlayNetworking.send(new WheelPick(Wheel.ОТДАЙ_РУДУ, Long.MIN_VALUE));
            assertTrue(TestGame.tickUntil(300, () -> b.howMany(class_1802.field_8713) == 0), b.tasks().now());
            List<class_1542> thrown = world().method_8390(class_1542.class,
                    TestGame.get().player.method_5829().method_1014(4), e -> e.method_6983().method_31574(class_1802.field_8713));
            assertEquals(3, thrown.stream().mapToInt(e -> e.method_6983().method_7947()).sum());
            thrown.forEach(class_1542::method_31472);
        } finally {
            PayloadsTest.closeClient();
        }
    }

    @Test
    void goToTheMineOnTheWheelSendsHimOnHisOwnTripOnlyWithAPickaxe() {
        BoryaEntity b = gallery(600);
        MineProgress.плюсУровень();
        OpenSkills.открыть(OpenSkills.ШАХТА, "сам");   // the "on his own" mine skill
        PayloadsTest.openClient();
        try {
            assertEquals("У Бори нет кирки", PayloadsTest.choice(PayloadsTest.ask(null), Wheel.В_ШАХТУ).почему());
            ClientPlayNetworking.send(new WheelPick(Wheel.В_ШАХТУ, Long.MIN_VALUE));   // greyed: checked again, refused
            TestGame.tick(1);
            assertFalse(b.свояШахта().вПоходе());

            b.stow(new class_1799(class_1802.field_8647));
            assertTrue(PayloadsTest.choice(PayloadsTest.ask(null), Wheel.В_ШАХТУ).можно());
            ClientPlayNetworking.send(new WheelPick(Wheel.В_ШАХТУ, Long.MIN_VALUE));
            TestGame.tick(1);
            assertTrue(b.свояШахта().вПоходе());
        } finally {
            PayloadsTest.closeClient();
        }
    }
}
