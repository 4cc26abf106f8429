/*
 * Drives a Borya entity in the shared TestGame world through tool crafting, fetching from a home
 * chest, keeping a stock of building blocks, smelting and stashing ore, ticking the game until a
 * condition holds or a tick limit runs out. Each test builds its scene with homeless(), borya() or
 * smelter() at x 24000 and its own z. on() turns the crafting flag on and opens к1 before each
 * test. Every entity it spawns goes into mine, and every skill it opens goes into opened. away()
 * clears the flag, toggles those skills back, removes the entities and ticks once.
 */
package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ToolInventory;
import net.jalvetra.friend.home.HomeGuess;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.task.BlockStock;
import net.jalvetra.friend.task.ToolPlanner;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2609;
import net.minecraft.class_3218;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * ДелаетВещи, FurnaceTask and Блоки: Borya crafting his tools at a table,
 * smelting his ore in a furnace, and keeping a stock of building blocks. World area around (24000, 0);
 * each test stands 100 blocks further along z.
 */
class CraftingTest {
    static final int X = 24000;
    /**
     * Entities spawned by this test, all removed in away().
     */
    private final List<BoryaEntity> mine = new ArrayList<>();
    /**
     * Only skills this test opened itself, so away() toggles back just these and leaves skills
     * that were already open.
     */
    private final List<String> opened = new ArrayList<>();

    private static class_3218 world() {
        return TestGame.get().world;
    }

    /** A Borya on a floor at (X, z) on a morning, the player beside him, without a home. */
    private BoryaEntity homeless(int z) {
        TestGame.floor(X, z, 30);
        // Time 1000 is the morning the Javadoc speaks of.
        world().method_29199(1000);
        // The player stands 2 blocks east and 3 blocks south of Borya's block.
        TestGame.get().player.method_5814(X + 2.5, 64, z + 3.5);
        // The +0.5 puts him in the middle of block (X, z).
        BoryaEntity b = TestGame.borya(X + 0.5, z + 0.5);
        mine.add(b);
        return b;
    }

    /** The same with his home, a 5x6 room just east of him. */
    private BoryaEntity borya(int z) {
        BoryaEntity b = homeless(z);
        // The outline runs x X+3..X+8 and z z-3..z+3, the 5x6 room; the player's method_5667 value
        // is passed as the last argument.
        b.дом().поставить(new HomeMemory.Home(X + 5.5, z + 0.5, 64, 68,
                new float[]{X + 3, X + 8, X + 8, X + 3}, new float[]{z - 3, z - 3, z + 3, z + 3},
                HomeGuess.HomeStage.ДОМ, 0.9, false, 0, TestGame.get().player.method_5667()));
        return b;
    }

    /** Whether a crafting table stands anywhere within r blocks of (x, 64, z). */
    private static boolean tableNear(int x, int z, int r) {
        // Scans (2r+1)² columns at heights 63 to 66 and returns on the first table found; r = 8
        // checks 17·17·4 = 1156 blocks.
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) for (int y = 63; y <= 66; y++)
            if (world().method_8320(new class_2338(x + dx, y, z + dz)).method_27852(class_2246.field_9980)) return true;
        return false;
    }


    /** Opens a mine skill for this test (к1, к2, к3: wooden, stone, iron pickaxes), closed again afterwards. */
    private void skill(String id) {
        // An id that is already open is not recorded, so teardown won't toggle it closed.
        if (OpenSkills.открыт(OpenSkills.ШАХТА, id)) return;
        OpenSkills.открыть(OpenSkills.ШАХТА, id);
        opened.add(id);
    }

    @BeforeEach
    void on() {
        ToolPlanner.добычаНаСтенде = true;   // his crafting on, as with the skill open
        skill("к1");
    }

    @AfterEach
    void away() {
        ToolPlanner.добычаНаСтенде = false;
        // переключить toggles rather than closes, which is why only ids recorded in opened are
        // passed.
        opened.forEach(id -> OpenSkills.переключить(OpenSkills.ШАХТА, id));
        mine.forEach(BoryaEntity::method_31472);
        TestGame.tick(1);
    }

    @Test
    void heCraftsAWoodenPickaxeFromLogsAtTheTableAtHome() {
        BoryaEntity b = borya(0);
        // The table at (X+6, z+2) lies inside the home outline.
        world().method_8501(new class_2338(X + 6, 64, 2), class_2246.field_9980.method_9564());
        b.bag().method_5447(0, new class_1799(class_1802.field_8583, 16));
        // The failure message is his current task, shown if 600 ticks pass with no pickaxe.
        assertTrue(TestGame.tickUntil(600, () -> b.howMany(class_1802.field_8647) > 0), b.tasks().now());
        // Fewer than the 16 given means the pickaxe was made from his own stock.
        assertTrue(b.howMany(class_1802.field_8583) < 16);
    }

    @Test
    void withoutAHomeHeSetsATableAtHisFeetAndTakesItAlongAfterwards() {
        BoryaEntity b = homeless(100);
        b.bag().method_5447(0, new class_1799(class_1802.field_8583, 16));
        assertTrue(TestGame.tickUntil(1200, () -> b.howMany(class_1802.field_8647) > 0), b.tasks().now());
        // After crafting he must end up holding exactly one of this item.
        assertTrue(TestGame.tickUntil(600, () -> b.howMany(class_1802.field_8465) == 1), b.tasks().now());
        // With no table left within 8 blocks of his start, the table he set down was picked up
        // again.
        assertFalse(tableNear(X, 100, 8));
    }

    @Test
    void aReadyPickaxeInTheHomeChestIsTakenInsteadOfCrafting() {
        BoryaEntity b = borya(200);
        world().method_8501(new class_2338(X + 6, 64, 202), class_2246.field_9980.method_9564());
        // The chest at (X+7, 198) is inside the home outline (z 197..203).
        class_2338 сундук = new class_2338(X + 7, 64, 198);
        world().method_8501(сундук, class_2246.field_10034.method_9564());
        ((class_1263) world().method_8321(сундук)).method_5447(4, new class_1799(class_1802.field_8647));
        b.bag().method_5447(0, new class_1799(class_1802.field_8583, 16));
        assertTrue(TestGame.tickUntil(600, () -> b.howMany(class_1802.field_8647) > 0), b.tasks().now());
        // Slot 4 emptied and all 16 still in his bag prove he took the chest's pickaxe instead of
        // crafting one.
        assertTrue(((class_1263) world().method_8321(сундук)).method_5438(4).method_7960());
        assertEquals(16, b.howMany(class_1802.field_8583));
    }

    @Test
    void withCobblestoneHeMakesAStonePickaxeRatherThanAWoodenOne() {
        // к2 is opened before he is spawned, so the stone stage is open from his first tick.
        skill("к2");
        BoryaEntity b = borya(300);
        world().method_8501(new class_2338(X + 6, 64, 302), class_2246.field_9980.method_9564());
        b.bag().method_5447(0, new class_1799(class_1802.field_8583, 16));
        b.bag().method_5447(1, new class_1799(class_1802.field_20412, 3));
        assertTrue(TestGame.tickUntil(600, () -> b.howMany(class_1802.field_8387) > 0), b.tasks().now());
        assertEquals(0, b.howMany(class_1802.field_8647));
        // All 3 were used and no wooden pickaxe exists, so the stone recipe was chosen over the
        // wooden one.
        assertEquals(0, b.howMany(class_1802.field_20412));
    }

    @Test
    void withoutStoneForHisStonePickaxeHeDigsItFromTheStoneGroundBesideYou() {
        BoryaEntity b = homeless(400);
        skill("к2");   // a stone pickaxe is within his stage; he holds a wooden one and has no stone
        // Fills y 54 to 62 across a 25x25 square so there is ground to dig.
        for (int y = 54; y < 63; y++) for (int x = X - 12; x <= X + 12; x++) for (int z = 388; z <= 412; z++)
            world().method_8501(new class_2338(x, y, z), class_2246.field_10340.method_9564());   // stone under the floor
        b.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8647));
        assertTrue(TestGame.tickUntil(2400, () -> b.howMany(class_1802.field_20412) >= 3), b.tasks().now());
    }

    // --- Блоки: his stock of building blocks ---

    @Test
    void belowSixtyFourBlocksHeNeedsThemAndDigsAPitAwayFromHome() {
        // The flag is set back to false in away() anyway; clearing it here keeps tool planning out
        // of this test.
        ToolPlanner.добычаНаСтенде = false;   // no tools to make: only his blocks on his mind
        BoryaEntity b = borya(400);
        // Turned off so he is free to walk away to dig.
        b.flip("ходить за мной", false);       // "you needn't follow me"
        TestGame.floor(X + 30, 400, 40);
        // Lays a 21x21 patch at y 63 well east of the home, where the pit is counted.
        for (int x = X + 40; x <= X + 60; x++) for (int z = 390; z <= 410; z++)
            world().method_8501(new class_2338(x, 63, z), class_2246.field_10566.method_9564());
        // 10 is under the 64 threshold, so the need must open within 40 ticks.
        b.stow(new class_1799(class_1802.field_8831, 10));
        assertTrue(TestGame.tickUntil(40, () -> b.запасБлоков().нужда()));
        // Over 14 means he added at least 5 blocks to the 10 he started with.
        assertTrue(TestGame.tickUntil(2000, () -> BlockStock.всего(b) > 14), b.tasks().now() + " at " + b.method_19538());
        int вырыто = 0;
        for (int x = X + 40; x <= X + 60; x++) for (int z = 390; z <= 410; z++)
            if (world().method_8320(new class_2338(x, 63, z)).method_26215()) вырыто++;
        assertTrue(вырыто >= 4, "dug " + вырыто);
    }

    @Test
    void blocksInAHomeChestAreTakenBeforeDigging() {
        ToolPlanner.добычаНаСтенде = false;
        BoryaEntity b = borya(800);
        class_2338 сундук = new class_2338(X + 7, 64, 798);
        world().method_8501(сундук, class_2246.field_10034.method_9564());
        class_1263 ящик = (class_1263) world().method_8321(сундук);
        ящик.method_5447(0, new class_1799(class_1802.field_8831, 64));
        ящик.method_5447(1, new class_1799(class_1802.field_8831, 36));
        b.stow(new class_1799(class_1802.field_8831, 10));
        // 10 carried plus 64 and 36 from the chest gives exactly 110, and the chest must end
        // empty.
        assertTrue(TestGame.tickUntil(600, () -> BlockStock.всего(b) == 110), b.tasks().now() + ", has " + BlockStock.всего(b));
        assertEquals(0, ящик.method_18861(class_1802.field_8831));
    }

    @Test
    void aBagStackOfBlocksUnderAFullStockIsNotCarriedToTheChest() {
        ToolPlanner.добычаНаСтенде = false;
        BoryaEntity b = borya(900);
        world().method_8501(new class_2338(X + 7, 64, 898), class_2246.field_10034.method_9564());
        b.bag().method_5447(ToolInventory.БЛОКИ_1, new class_1799(class_1802.field_8831, 10));
        // 10 in БЛОКИ_1 plus 64 in bag slot 0 gives 74, under a full stock, so no task containing
        // "лишние" may start within 200 ticks.
        b.bag().method_5447(0, new class_1799(class_1802.field_20412, 64));   // 74 in all, 64 in the bag
        assertFalse(TestGame.tickUntil(200, () -> b.tasks().now().contains("лишние")), b.tasks().now());
    }

    @Test
    void всегоCountsHandBlockSlotsAndBagAndTheNeedClosesOnlyAt128() {
        BoryaEntity b = homeless(500);
        // The player is moved 60 blocks south so that being near him plays no part in this test.
        TestGame.get().player.method_5814(X + 0.5, 64, 560.5);
        b.method_6122(net.minecraft.class_1268.field_5808, new class_1799(class_1802.field_20412, 20));
        b.stow(new class_1799(class_1802.field_8831, 40));
        // 20 in hand plus 40 stowed gives 60, under 64, so the need opens.
        assertEquals(60, BlockStock.всего(b));
        assertTrue(TestGame.tickUntil(40, () -> b.запасБлоков().нужда()));
        b.stow(new class_1799(class_1802.field_8831, 60));
        // Another 60 brings the total to 120, still under 128, so the need stays open.
        assertEquals(120, BlockStock.всего(b));
        TestGame.tick(40);
        assertTrue(b.запасБлоков().нужда(), "the need stays open between 64 and 128");
        b.stow(new class_1799(class_1802.field_8831, 10));
        // 10 more gives 130, at least 128, so the need must close within 40 ticks.
        assertTrue(TestGame.tickUntil(40, () -> !b.запасБлоков().нужда()));
    }

    // --- Печка: he smelts his ore and takes the ingots; a furnace the player breaks is noticed ---

    /** Borya at home with iron work open (к3: iron pickaxes), raw iron and coal in his bag, a furnace in his home. */
    private BoryaEntity smelter(int z, class_2338 печь) {
        // к3 is opened before borya() spawns him.
        skill("к3");
        BoryaEntity b = borya(z);
        world().method_8501(печь, class_2246.field_10181.method_9564());
        // He gets 3 ore and 2 fuel, which the later checks expect back as 3 ingots.
        b.bag().method_5447(0, new class_1799(class_1802.field_33400, 3));
        b.bag().method_5447(1, new class_1799(class_1802.field_8713, 2));
        return b;
    }

    @Test
    void heSmeltsHisRawIronInTheFurnaceAndTakesTheIngots() {
        class_2338 печь = new class_2338(X + 6, 64, 602);
        BoryaEntity b = smelter(600, печь);
        // плавит() stays null until he has started a furnace, then holds its position.
        assertTrue(TestGame.tickUntil(400, () -> b.запасЖелеза().плавит() != null), b.tasks().now());
        assertEquals(печь, b.запасЖелеза().плавит());
        assertEquals(0, b.howMany(class_1802.field_33400));   // all his ore went in
        assertTrue(TestGame.tickUntil(2400, () -> b.howMany(class_1802.field_8620) == 3), b.tasks().now());
        class_2609 f = (class_2609) world().method_8321(печь);
        // Slot 0 is the furnace input and slot 2 its output, both emptied once he has taken the
        // ingots.
        assertTrue(f.method_5438(0).method_7960() && f.method_5438(2).method_7960());
    }

    @Test
    void aFurnaceThePlayerBreaksWithHisOreInsideIsNoticedWithTheBreaker() {
        class_2338 печь = new class_2338(X + 6, 64, 702);
        BoryaEntity b = smelter(700, печь);
        // Waiting until 3 of his are counted inside guarantees his ore is in the furnace when it
        // breaks.
        assertTrue(TestGame.tickUntil(400, () -> b.запасЖелеза().моёВПечке() == 3), b.tasks().now());
        WorldEventsTest.breakBlock(печь);
        assertTrue(TestGame.tickUntil(100, () -> печь.equals(b.запасЖелеза().сломана())), b.tasks().now());
        assertEquals(TestGame.get().player, b.запасЖелеза().сломалКто(world()));
        // Once the furnace is gone his count inside drops back to 0.
        assertEquals(0, b.запасЖелеза().моёВПечке());
        // current() can be null between tasks, so the name is compared null-safely.
        assertTrue(TestGame.tickUntil(200, () -> "подбирает своё у печки".equals(b.tasks().current() == null ? null : b.tasks().current().name())),
                b.tasks().now());
    }

    // --- РудаВСундук: his spare ore goes into a home chest ---

    /** Two stacks of 4 coal in his bag, 4 of them picked up after you: only his own 4 go into the chest that holds coal. */
    @Test
    void heStashesHisSpareOreInTheHomeChestButKeepsYours() {
        ToolPlanner.добычаНаСтенде = false;
        BoryaEntity b = borya(900);
        class_2338 сундук = new class_2338(X + 7, 64, 898);
        world().method_8501(сундук, class_2246.field_10034.method_9564());
        class_1263 ящик = (class_1263) world().method_8321(сундук);
        // The chest already holds 10 coal, which makes it the chest where coal goes.
        ящик.method_5447(0, new class_1799(class_1802.field_8713, 10));
        class_2487 твоя = new class_2487(), уголь = new class_2487();
        уголь.method_10582("id", "minecraft:coal");
        // This record marks 4 coal as the player's share, loaded into подЗемлёй before the bag is
        // filled.
        уголь.method_10569("n", 4);
        class_2499 список = new class_2499();
        список.add(уголь);
        твоя.method_10566("ШахтаТвояРуда", список);
        b.подЗемлёй().load(твоя);
        b.bag().method_5447(0, new class_1799(class_1802.field_8713, 4));
        // Two stacks of 4 give 8, of which 4 are his own.
        b.bag().method_5447(1, new class_1799(class_1802.field_8713, 4));
        assertTrue(TestGame.tickUntil(200, () -> "кладёт руду в сундук".equals(TestGame.task(b))), b.tasks().now());
        // The first wait sees the stash task start and this one sees it end, so the count below is
        // final.
        assertTrue(TestGame.tickUntil(600, () -> !"кладёт руду в сундук".equals(TestGame.task(b))), b.tasks().now());
        // 10 already in the chest plus his own 4 gives 14; the player's 4 stay in his bag.
        assertEquals(14, ящик.method_18861(class_1802.field_8713));
    }
}
