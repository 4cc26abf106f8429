package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.LockSupport;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.jalvetra.friend.debug.ChiselTest;
import net.jalvetra.friend.debug.JumpTest;
import net.jalvetra.friend.debug.SpeedTest;
import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.entity.WalkerEntity;
import net.jalvetra.friend.face.EyeWand;
import net.jalvetra.friend.face.Peeper;
import net.jalvetra.friend.face.Peepers;
import net.jalvetra.friend.item.ModItems;
import net.jalvetra.friend.move.Surface;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1838;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The mod's items as the game calls them for the player: the item is taken from the
 * item registry, put in the player's main hand, and a right click runs the Fabric use events the
 * mod registered and then the item's own useOnBlock / use / useOnEntity. World area around
 * (10000, 20).
 */
class ItemsTest {
    private static final int X = 10000, Z = 20;

    private final class_3218 world = TestGame.get().world;
    private final class_3222 player = TestGame.get().player;
    /** What the player was told and what went to the log during the last action. */
    private String said;

    @BeforeEach
    void stand() {
        TestGame.floor(X, Z, 14);
        player.method_5814(X + 0.5, 64, Z + 0.5);
        player.sneakingForHost(false);
        player.method_6122(class_1268.field_5810, class_1799.field_8037);
    }

    @AfterEach
    void clear() {
        player.sneakingForHost(false);
        player.method_6122(class_1268.field_5808, class_1799.field_8037);
        player.method_6122(class_1268.field_5810, class_1799.field_8037);
        for (WalkerEntity w : world.method_18467(WalkerEntity.class, new class_238(X - 300, -64, Z - 300, X + 300, 320, Z + 300)))
            w.method_31472();
    }

    private static class_1792 item(String name) {
        class_1792 item = class_7923.field_41178.method_10223(McFriend.id(name));
        assertTrue(item != null, name + " is registered");
        return item;
    }

    /** Captures standard output and error (the player's messages and the log) while the action runs. */
    private <T> T watch(java.util.function.Supplier<T> action) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream both = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        System.setOut(both);
        System.setErr(both);
        try {
            return action.get();
        } finally {
            System.setOut(out);
            System.setErr(err);
            said = buffer.toString(StandardCharsets.UTF_8);
        }
    }

    /** A right click with the item on the top of the block at (x, y, z), as the server handles it. */
    private class_1269 click(String name, int x, int y, int z, boolean sneak) {
        class_1792 item = item(name);
        player.method_6122(class_1268.field_5808, new class_1799(item));
        player.sneakingForHost(sneak);
        class_2338 block = new class_2338(x, y, z);
        class_3965 hit = new class_3965(new class_243(x + 0.5, y + 1, z + 0.5), class_2350.field_11036, block, false);
        return watch(() -> {
            class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, hit);
            return result != class_1269.field_5811 ? result : item.method_7884(new class_1838(player, class_1268.field_5808, hit));
        });
    }

    /** A right click with the item into the air. */
    private class_1271<class_1799> use(String name, boolean sneak) {
        class_1792 item = item(name);
        player.method_6122(class_1268.field_5808, new class_1799(item));
        player.sneakingForHost(sneak);
        return watch(() -> {
            class_1271<class_1799> result = UseItemCallback.EVENT.invoker().interact(player, world, class_1268.field_5808);
            return result.method_5467() != class_1269.field_5811 ? result : item.method_7836(world, player, class_1268.field_5808);
        });
    }

    private WalkerEntity walker(double x, double z) {
        WalkerEntity w = ModEntities.WALKER.method_5883(world);
        w.method_5814(x, 64, z);
        world.method_8649(w);
        return w;
    }

    private void said(String expected) {
        assertTrue(said.contains(expected), () -> "expected «" + expected + "» in:\n" + said);
    }

    // ── Wand ──────────────────────────────────────────────────────────────────

    @Test
    void wandPlansRouteBetweenTwoSneakClicksAndReplansForNewTool() {
        walker(X + 2.5, Z + 4.5);  // the route is planned for the walker near the player: his body, his height
        click("wand", X - 6, 63, Z, true);
        said("Начало: " + (X - 6) + ", 64, " + Z);
        click("wand", X + 6, 63, Z + 2, true);
        said("ходов, цена");
        said("=== МАРШРУТ");
        said("рост 1.80");
        assertArrayEquals(new class_2338[] { new class_2338(X - 6, 64, Z), new class_2338(X + 6, 64, Z + 2) },
                ModItems.Wand.lastPair(player));

        // Another tool in the other hand: the route is planned again on the next server tick.
        player.method_6122(class_1268.field_5810, new class_1799(class_1802.field_8403));
        watch(() -> { TestGame.tick(1); return null; });
        said("Указка: переложила маршрут под «item.minecraft.iron_pickaxe»");
        watch(() -> { TestGame.tick(1); return null; });
        assertFalse(said.contains("переложила"), "an unchanged tool plans nothing");
    }

    @Test
    void wandWithoutWalkerSaysSoAndSneakUseFlipsNearestWalkersSearch() {
        assertSame(class_1269.field_5814, click("wand", X, 63, Z, false));
        said("Ходока рядом нет");
        assertSame(class_1269.field_5811, use("wand", false).method_5467());

        WalkerEntity near = walker(X + 3.5, Z + 0.5), far = walker(X + 12.5, Z + 0.5);
        WalkerEntity.Mode before = near.mode(), other = far.mode();
        use("wand", true);
        assertTrue(near.mode() != before, "the nearest walker's search mode flips");
        assertSame(other, far.mode());
        said("[ходок] Поиск: " + near.mode().label());
    }

    @Test
    void wandClickSendsTheWalkerNearestTheSpotThere() {
        WalkerEntity near = walker(X + 6.5, Z + 0.5), far = walker(X - 10.5, Z + 0.5);
        assertSame(class_1269.field_21466, click("wand", X + 8, 63, Z + 3, false));
        said("Думаю, как дойти до " + (X + 8) + ", 64, " + (Z + 3));
        assertEquals(new class_2338(X + 8, 64, Z + 3), near.цельХода());
        assertNull(far.цельХода());
    }

    // ── Marker ────────────────────────────────────────────────────────────────

    @Test
    void markerChecksEveryLegOnSneakClick() {
        click("marker", X - 5, 63, Z, false);
        said("Точка 1: " + (X - 5) + ", 64, " + Z);
        click("marker", X + 5, 63, Z, false);
        // A third point on a lone block high above the floor: no leg reaches it.
        world.method_8501(new class_2338(X + 5, 75, Z + 5), class_2246.field_10340.method_9564());
        click("marker", X + 5, 75, Z + 5, false);
        assertSame(class_1269.field_21466, click("marker", X, 63, Z, true));
        said("Разметка из 3 точек — разбор в логе");
        said("отрезок 1 (" + (X - 5) + ", 64, " + Z + " -> " + (X + 5) + ", 64, " + Z + "): дошёл");
        said("ИТОГ РАЗМЕТКИ: прошло 1 отрезков из 2");
        said("ВЫВОД: 1 отрезков не проходятся и по отдельности");
        world.method_8501(new class_2338(X + 5, 75, Z + 5), class_2246.field_10124.method_9564());
    }

    @Test
    void markerRefusesShortAndOverfullMarkings() {
        assertSame(class_1269.field_5814, click("marker", X, 63, Z, true));
        said("Разметка пуста");
        click("marker", X, 63, Z, false);
        assertSame(class_1269.field_5814, click("marker", X, 63, Z, true));
        said("Нужно хотя бы две точки");
        // The refused finish ended the marking: sixteen new points fit, the seventeenth does not.
        for (int i = 0; i < 16; i++)
            assertSame(class_1269.field_21466, click("marker", X - 8 + i, 63, Z, false));
        assertSame(class_1269.field_5814, click("marker", X + 9, 63, Z, false));
        said("Точек уже 16");
        click("marker", X, 63, Z, true);
        said("Разметка из 16 точек");
    }

    // ── Gauge ─────────────────────────────────────────────────────────────────

    @Test
    void gaugeMarksStartAndFinishAndStartsAndStopsTheTests() {
        click("gauge", X, 63, Z, false);
        said("Старт: " + X + ", 64, " + Z);
        click("gauge", X + 3, 63, Z + 4, false);
        said("длина 5 бл");
        // A five-block track is too short for the speed test, long enough for the jump test.
        click("gauge", X, 63, Z, true);
        said("Тропа коротка");
        assertFalse(SpeedTest.running());
        player.method_5814(X + 2.5, 64, Z + 2.5);
        use("gauge", false);
        said("=== ЗАМЕР ПРЫЖКА");
        assertTrue(JumpTest.running());
        // The player is put on the start block, facing the line.
        assertEquals(new class_243(X + 0.5, 64, Z + 0.5), player.method_19538());
        assertEquals(-36.87f, player.method_36454(), 0.01f);
        use("gauge", false);
        said("Прежний замер прыжка оборван");
        assertFalse(JumpTest.running());

        // A third click starts over; a ten-block track starts the speed test, a sneak click stops it.
        click("gauge", X - 5, 63, Z, false);
        said("Начинаю заново. Старт: " + (X - 5) + ", 64, " + Z);
        use("gauge", false);
        said("Нужны обе точки");
        click("gauge", X + 5, 63, Z, false);
        click("gauge", X, 63, Z, true);
        said("=== ЗАМЕР СКОРОСТИ");
        assertTrue(SpeedTest.running());
        click("gauge", X, 63, Z, true);
        said("Прежний замер оборван");
        assertFalse(SpeedTest.running());

        // With a walker near the track every leg runs (the player's end on their time limit); in
        // the table "attribute | blocks a tick" two walker legs run at their own attributes.
        walker(X - 5.5, Z + 3.5);
        click("gauge", X, 63, Z, true);
        watch(() -> TestGame.tickUntil(3000, () -> !SpeedTest.running()));
        said("--- Ходок: атрибут против скорости ---");
        said(" 0.2000 | 0.2000 | ");
        said(" 0.3606 | 0.3606 | ");

        boolean tracing = WalkerEntity.tracing;
        use("gauge", true);
        assertEquals(!tracing, WalkerEntity.tracing);
        use("gauge", true);
        assertEquals(tracing, WalkerEntity.tracing);
    }

    // ── Chisel ────────────────────────────────────────────────────────────────

    @Test
    void chiselMeasuresBreakingThroughAttackAndBreakEvents() {
        class_2338 block = new class_2338(X + 2, 64, Z);
        world.method_8501(block, class_2246.field_10340.method_9564());
        use("chisel", false);
        said("замер включён");
        assertTrue(ChiselTest.measuring());
        watch(() -> {
            AttackBlockCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, block, class_2350.field_11036);
            TestGame.tick(7);
            world.method_8501(block, class_2246.field_10124.method_9564());
            PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, block, class_2246.field_10340.method_9564(), null);
            return null;
        });
        said("ПРЕДСКАЗАНО 150.00 | вышло 7 |");   // stone needs a tool and the chisel in hand isn't one: 1.5 × 100, block break speed 1
        said("--- чем ломать этот блок ---");
        said("рукой                 150.00 тика");   // by hand too: stone is 1.5 hard, 1.5 × 100
        said("item.minecraft.wooden_pickaxe   22.50 тика");   // the wooden pickaxe fits: 1.5 × 30 / its speed 2

        click("chisel", X, 63, Z, true);
        said("=== СРЕЗ вокруг " + X + ", 63, " + Z);
        click("chisel", X, 63, Z, false);
        said("замер выключен");
        assertFalse(ChiselTest.measuring());
    }

    // ── Frame ─────────────────────────────────────────────────────────────────

    @Test
    void frameSetsTheBoxAndRefusesToSaveWithoutAFittingRoute() {
        // Saving itself writes to the fixed folder Z:/polygon/срезы (Cut.FOLDER), outside the test
        // game folder, so only the branches that refuse before writing are driven here.
        use("frame", false);
        said("сперва обведи область");
        click("frame", X - 2, 63, Z - 2, false);
        said("угол A: " + (X - 2) + ", 63, " + (Z - 2));
        click("frame", X + 2, 64, Z + 2, false);
        said("коробка 5×2×5 = 50 клеток");
        // A Wand route reaching out of the box is refused.
        click("wand", X - 1, 63, Z, true);
        click("wand", X + 9, 63, Z, true);
        use("frame", false);
        said("начало или цель вне рамки");
        // A third click starts a new box; a sneak click drops it.
        click("frame", X, 63, Z, false);
        said("угол A: " + X + ", 63, " + Z);
        click("frame", X, 63, Z, true);
        said("выделение сброшено");
        use("frame", false);
        said("сперва обведи область");
    }

    // ── Stamp ─────────────────────────────────────────────────────────────────

    @Test
    void stampWithoutItsFolderBuildsNothing() {
        // The folder Z:/polygon/следы is fixed in the code; with no such folder both uses only say so.
        use("stamp", false);
        said("не читается папка Z:/polygon/следы");
        said("нет ни одного следа");
        click("stamp", X, 63, Z, false);
        said("нет ни одного следа");
        assertTrue(world.method_8320(new class_2338(X, 64, Z)).method_26215());
    }

    // ── Call ──────────────────────────────────────────────────────────────────

    @Test
    void callTakesThePlayerToTheWalkerOrTheWalkerToThePlayer() {
        use("call", false);
        said("Ходока поблизости нет");
        WalkerEntity walker = walker(X + 40.5, Z + 0.5);
        walker.sendTo(new class_2338(X + 45, 64, Z));
        use("call", false);
        said("Ты у Ходока (было 40 бл)");
        assertEquals(new class_243(X + 41.5, 64, Z + 0.5), player.method_19538());

        player.method_5814(X + 0.5, 64, Z + 0.5);
        use("call", true);
        said("Ходок здесь (был в 40 бл), приказ снят");
        assertEquals(new class_243(X + 0.5, 64, Z + 0.5), walker.method_19538());
        assertNull(walker.цельХода());
    }

    // ── Exit ──────────────────────────────────────────────────────────────────

    @Test
    void exitSendsACoveredWalkerOutUnderTheSky() {
        use("exit", false);
        said("Ходока рядом нет");
        WalkerEntity walker = walker(X + 0.5, Z + 0.5);
        use("exit", false);
        said("Он и так под открытым небом");

        // A stone roof two blocks over the walker, 5 × 5: the open sky is three blocks aside.
        for (int x = X - 2; x <= X + 2; x++)
            for (int z = Z - 2; z <= Z + 2; z++) world.method_8501(new class_2338(x, 66, z), class_2246.field_10340.method_9564());
        try {
            use("exit", false);
            said("Наверх, до ");
            said("небо рядом в 3 бл");
            class_2338 goal = walker.цельХода();
            assertTrue(goal != null && Math.max(Math.abs(goal.method_10263() - X), Math.abs(goal.method_10260() - Z)) == 3, "goal " + goal);
        } finally {
            for (int x = X - 2; x <= X + 2; x++)
                for (int z = Z - 2; z <= Z + 2; z++) world.method_8501(new class_2338(x, 66, z), class_2246.field_10124.method_9564());
        }

        // Water over every column the near search reads: the search over the world's map runs in
        // the background and its answer comes on the server's thread.
        for (int x = X - Surface.NEAR; x <= X + Surface.NEAR; x++)
            for (int z = Z - Surface.NEAR; z <= Z + Surface.NEAR; z++) world.method_8501(new class_2338(x, 64, z), class_2246.field_10382.method_9564());
        try {
            use("exit", false);
            said("Рядом выхода нет — ищу сушу по карте мира");
            for (int i = 0; i < 500 && !said.contains("по карте мира в"); i++)
                watch(() -> { LockSupport.parkNanos(2_000_000); TestGame.tick(1); return null; });
            // the world's flat generator has land (64) above the sea (63) on the first ring
            said("Наверх, до " + (X - 64) + ", 64, " + Z + " (0 блоков вверх, суша по карте мира в 64 бл)");
            assertEquals(new class_2338(X - 64, 64, Z), walker.цельХода());
        } finally {
            for (int x = X - Surface.NEAR; x <= X + Surface.NEAR; x++)
                for (int z = Z - Surface.NEAR; z <= Z + Surface.NEAR; z++) world.method_8501(new class_2338(x, 64, z), class_2246.field_10124.method_9564());
        }
    }

    // ── Recorder ──────────────────────────────────────────────────────────────

    @Test
    void recorderFlipsRecordingOnEachUse() {
        use("recorder", false);
        boolean on = said.contains("пишу каждый тик");
        click("recorder", X, 63, Z, false);
        said(on ? "самописец: остановлен" : "самописец: пишу каждый тик");
    }

    @Test
    void recorderTimesTheSwimFromWhereTheWaterBegins() {
        // The client's player walks east a quarter block a tick: 10 ticks dry, then 26 in water
        // from X + 3 on, so the wet leg is 25 ticks over 6.25 blocks, 4.00 ticks a block.
        for (int x = X + 3; x <= X + 12; x++) world.method_8501(new class_2338(x, 64, Z), class_2246.field_10382.method_9564());
        class_746 me = TestGame.get().client.field_1724;
        try {
            use("recorder", false);
            if (!said.contains("пишу каждый тик")) use("recorder", false);
            for (int i = 0; i < 36; i++) {
                me.method_5814(X + 0.5 + 0.25 * i, 64, Z + 0.5);
                TestGame.tick(1);
            }
            use("recorder", false);
            assertTrue(said.matches("(?s).*ВПЛАВЬ +25 +6\\.25 +4\\.00 .*"), said);
        } finally {
            for (int x = X + 3; x <= X + 12; x++) world.method_8501(new class_2338(x, 64, Z), class_2246.field_10124.method_9564());
            me.method_5814(X + 0.5, 64, Z + 0.5);
        }
    }

    // ── Gaze ──────────────────────────────────────────────────────────────────

    @Test
    void gazeLooksAtClickedBlockOrCreatureAndLetsGoInTheAir() {
        click("gaze", X, 63, Z, false);
        assertEquals(new class_243(X + 0.5, 64, Z + 0.5), EyeWand.target(world));
        said("[глаза] смотрит сюда: " + X + ".5 64.0 " + Z + ".5");

        Peeper peeper = Peepers.PEEPER.method_5883(world);
        peeper.method_5814(X + 3.5, 64, Z + 0.5);
        world.method_8649(peeper);
        class_1792 gaze = item("gaze");
        class_1799 stack = new class_1799(gaze);
        player.method_6122(class_1268.field_5808, stack);
        watch(() -> {
            class_1269 r = UseEntityCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, peeper, null);
            return r != class_1269.field_5811 ? r : gaze.method_7847(stack, player, peeper, class_1268.field_5808);
        });
        assertTrue(EyeWand.alive());
        assertEquals(peeper.method_33571(), EyeWand.target(world));
        peeper.method_5814(X + 4.5, 64, Z + 0.5);
        assertEquals(peeper.method_33571(), EyeWand.target(world), "the gaze follows the creature");
        peeper.method_31472();
        assertFalse(EyeWand.alive());

        use("gaze", false);
        assertNull(EyeWand.target(world));
        said("[глаза] отпустил");
    }
}
