package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.jalvetra.friend.client.BoryaBagScreen;
import net.jalvetra.friend.entity.BoryaBag;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.BoryaSpawning;
import net.jalvetra.friend.entity.FirstVisitData;
import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.home.NightSkip;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.home.Presence;
import net.jalvetra.friend.item.КиркаХозяйки;
import net.jalvetra.friend.place.Book;
import net.jalvetra.friend.skills.FightProgress;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.task.BoryaStructures;
import net.jalvetra.friend.task.Fight;
import net.jalvetra.friend.task.LeftWorldData;
import net.jalvetra.friend.task.Sleep;
import net.jalvetra.friend.task.Снаряжение;
import net.jalvetra.friend.wood.Chops;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1510;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2397;
import net.minecraft.class_2487;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7134;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** World events, fired through the Fabric events the mod registered, in the area around (8000, 0). */
class WorldEventsTest {
    static final int X = 8000, Z = 0;

    static class_3218 world() {
        return TestGame.get().world;
    }

    static class_3222 player() {
        return TestGame.get().player;
    }

    /** Each test leaves the player where the start put him, awake, on foot, with empty hands. */
    @AfterEach
    void putPlayerBack() {
        class_3222 p = player();
        p.method_18400();
        p.sneakingForHost(false);
        p.method_31549().field_7477 = false;
        p.method_6122(class_1268.field_5808, class_1799.field_8037);
        p.method_7346();
        p.method_5814(0.5, 64, 0.5);
    }

    /** A red bed facing north: head at (x, 64, z), foot south of it. */
    static class_2338 bed(int x, int z) {
        class_2338 head = new class_2338(x, 64, z);
        class_2680 s = class_2246.field_10069.method_9564().method_11657(class_2244.field_11177, class_2350.field_11043);
        world().method_8501(head, s.method_11657(class_2244.field_9967, class_2742.field_12560));
        world().method_8501(head.method_10072(), s);
        return head;
    }

    /** The player's right click on the top of a block, as the game hands it to UseBlockCallback. */
    static class_1269 click(class_2338 pos, class_1268 hand) {
        return UseBlockCallback.EVENT.invoker().interact(player(), world(), hand,
                new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false));
    }

    static class_1269 click(class_2338 pos) {
        return click(pos, class_1268.field_5808);
    }

    /** The player broke the block at pos: it is gone, then PlayerBlockBreakEvents.AFTER fires. */
    static void breakBlock(class_2338 pos) {
        class_2680 was = world().method_8320(pos);
        world().method_8501(pos, class_2246.field_10124.method_9564());
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world(), player(), pos, was, null);
    }

    static void hold(class_1799 stack) {
        player().method_6122(class_1268.field_5808, stack);
    }

    /** Runs the body at the given time of day, then puts the clock back. */
    static void at(long timeOfDay, Runnable body) {
        long was = world().method_8532();
        world().method_29199(timeOfDay);
        try {
            body.run();
        } finally {
            world().method_29199(was);
        }
    }

    // ---------------------------------------------------------------- bed yield

    // A click on either half of the bed Borya sleeps in makes him get up and give it up till
    // morning (SUCCESS); awake beside it, or a click on another block, is not his business (PASS).
    @Test
    void bedYield() {
        TestGame.floor(X, Z, 8);
        class_2338 head = bed(X, Z);
        class_2338 foot = head.method_10072();
        player().method_5814(X + 4.5, 64, Z + 0.5);
        BoryaEntity b = TestGame.borya(X + 1.5, Z + 0.5);
        b.кровать().назначить(b, head);
        at(14000, () -> {
            for (int i = 0; i < 60 && !b.method_6113(); i++) TestGame.tick(1);
            assertTrue(b.method_6113(), "Borya lies down in his bed at night");
            assertEquals(head, b.method_18398().orElseThrow());

            assertEquals(class_1269.field_5811, click(new class_2338(X + 1, 63, Z)), "not a bed");
            assertTrue(b.method_6113());

            assertEquals(class_1269.field_5812, click(foot));
            assertFalse(b.method_6113(), "he got up");
            assertTrue(b.кровать().уступлена(head, world().method_8510()), "yielded till morning");
            assertEquals(1, b.met().встреч(Lines.УСТУПИЛ), "and told you so");
            TestGame.tick(40);
            assertFalse(b.method_6113(), "he does not lie back in the yielded bed");
            assertEquals(class_1269.field_5811, click(head), "awake beside it: the click goes on");
        });
        b.method_31472();
    }

    // On his way to the bed he gives it up too, but the click was not taken from him (PASS).
    @Test
    void bedYieldOnTheWay() {
        TestGame.floor(X + 20, Z, 8);
        class_2338 head = bed(X + 20, Z);
        player().method_5814(X + 24.5, 64, Z + 0.5);
        BoryaEntity b = TestGame.borya(X + 22.7, Z + 0.5);
        b.кровать().назначить(b, head);
        at(14000, () -> {
            for (int i = 0; i < 20 && !(b.tasks().current() instanceof Sleep); i++) TestGame.tick(1);
            assertInstanceOf(Sleep.class, b.tasks().current());
            assertFalse(b.method_6113());

            assertEquals(class_1269.field_5811, click(head));
            assertTrue(b.кровать().уступлена(head, world().method_8510()));
            assertFalse(b.tasks().current() instanceof Sleep, "he stopped going to bed");
        });
        b.method_31472();
    }

    // ---------------------------------------------------------------- night-skip gate

    // While a Borya is awake the night is not skipped, and sleeping players are told why; a
    // sulking Borya is the reason named first. A Borya asleep long enough no longer holds it up.
    @Test
    void nightSkipWaitsForBorya() {
        TestGame.floor(X + 40, Z, 8);
        class_2338 head = bed(X + 40, Z);
        player().method_5814(X + 44.5, 64, Z + 0.5);
        player().method_18403(new class_2338(X + 44, 64, Z));
        BoryaEntity b = TestGame.borya(X + 41.5, Z + 0.5);
        b.кровать().назначить(b, head);
        b.обиделсяДо(world().method_8510() + 100);
        at(14000, () -> {
            while (world().method_8510() % 20 != 0) TestGame.tick(1);
            assertFalse(NightSkip.можно(world()));
            assertEquals(NightSkip.ЗЛИТСЯ, NightSkip.надпись);
            assertEquals(world().method_8510(), NightSkip.надписьКогда);

            for (int i = 0; i < 300 && !Sleep.спитДолго(b); i++) TestGame.tick(1);
            assertTrue(Sleep.спитДолго(b), "no longer angry, he goes to bed and sleeps soundly");
        });
        b.method_31472();
    }

    // ---------------------------------------------------------------- home evidence

    // A marked cell that turns to air is unmarked; a placing left open by the block-item hook is
    // closed at the start of the next server tick, so later changes are not taken for placing.
    @Test
    void placedMarks() {
        class_2338 p = new class_2338(X + 60, 64, Z);
        class_2680 air = class_2246.field_10124.method_9564(), stone = class_2246.field_10340.method_9564();
        Placed marks = Placed.of(world());
        marks.отметить(p);
        Placed.сменился(world(), p, stone, air);
        assertFalse(marks.есть(p));

        Placed.ставитНачал();
        TestGame.tick(1);
        Placed.сменился(world(), p, air, stone);
        assertFalse(marks.есть(p), "START_SERVER_TICK reset the open placing");
    }

    // A player near a placed block gathers presence there once a second; far from any, none.
    @Test
    void presenceNearPlacedBlocks() {
        UUID me = player().method_5667();
        Presence presence = Presence.of(world());
        Placed.of(world()).отметить(new class_2338(X + 62, 64, Z + 10));
        player().method_5814(X + 60.5, 64, Z + 10.5);
        TestGame.tick(20);
        assertNotEquals(Long.MIN_VALUE, presence.последний(me, X + 60, Z + 10, 60, 70, 4));

        player().method_5814(X + 60.5, 64, Z + 40.5);
        TestGame.tick(20);
        assertEquals(Long.MIN_VALUE, presence.последний(me, X + 60, Z + 40, 60, 70, 4));
    }

    // A chest the player places is noted as his own at the end of the tick; a chest that comes
    // after a click with another block is not.
    @Test
    void watchOwnChest() {
        TestGame.floor(X + 60, Z + 20, 4);
        class_2338 floor = new class_2338(X + 60, 63, Z + 20), chest = floor.method_10084();
        Book book = Book.of(world());

        hold(new class_1799(class_1802.field_8106));
        click(floor);
        world().method_8501(chest, class_2246.field_10034.method_9564());
        TestGame.tick(1);
        assertEquals(Book.Whose.OWN, book.whose(chest));

        class_2338 other = chest.method_10078();
        hold(new class_1799(class_2246.field_10340.method_8389()));
        click(floor.method_10078());
        world().method_8501(other, class_2246.field_10034.method_9564());
        TestGame.tick(1);
        assertNotEquals(Book.Whose.OWN, book.whose(other));
    }

    // ---------------------------------------------------------------- player actions relayed

    // Placing a block where Borya stands and breaking one beside him reach him (Aiming); a log
    // chopped under live leaves goes into the chop log (Chops); a nether portal lit near him makes
    // him speak of it, and a chest cart the player touched is one he no longer discusses
    // (BoryaStructures).
    @Test
    void playerActionsReachBorya() throws Exception {
        TestGame.floor(X + 80, Z, 8);
        player().method_5814(X + 84.5, 64, Z + 0.5);
        BoryaEntity b = TestGame.borya(X + 80.5, Z + 0.5);
        class_2338 under = new class_2338(X + 80, 63, Z);

        hold(new class_1799(class_2246.field_10340.method_8389()));
        click(under);
        assertEquals(under.method_10084(), b.целишьсяВ());

        class_2338 beside = new class_2338(X + 81, 63, Z + 1);
        breakBlock(beside);
        assertEquals(beside, b.сломалГде());

        class_2338 log = new class_2338(X + 86, 64, Z + 4);
        world().method_8501(log, class_2246.field_10431.method_9564());
        world().method_8501(log.method_10086(2), new class_2397().method_9564());
        breakBlock(log);
        assertEquals(world().method_8510(), Chops.серия(player().method_5667()));

        class_2338 obsidian = new class_2338(X + 82, 64, Z + 3);
        world().method_8501(obsidian, class_2246.field_10540.method_9564());
        hold(new class_1799(class_1802.field_8884));
        click(obsidian);
        world().method_8501(obsidian.method_10084(), class_2246.field_10316.method_9564());
        TestGame.tick(1);
        assertEquals(1, b.met().встреч(Lines.ШАХТА_ПОРТАЛ_АД));

        // A chest cart the player touches is one Borya no longer talks about.
        class_1297 cart = class_1299.field_6126.method_5883(world());
        cart.method_5814(X + 83.5, 64, Z + 5.5);
        world().method_8649(cart);
        UseEntityCallback.EVENT.invoker().interact(player(), world(), class_1268.field_5808, cart, null);
        Field touched = BoryaStructures.class.getDeclaredField("touched");
        touched.setAccessible(true);
        assertTrue(((Set<?>) touched.get(null)).contains(cart.method_5667()));
        cart.method_31472();
        b.method_31472();
    }

    // ---------------------------------------------------------------- show Borya a spot

    // While Borya waits for the player to show where the workbench goes, a main-hand click marks
    // the free cell above the clicked block; a cell the player stands in is refused, and an
    // off-hand click is not his business.
    @Test
    void showBoryaASpot() throws Exception {
        TestGame.floor(X + 100, Z, 8);
        player().method_5814(X + 104.5, 64, Z + 0.5);
        BoryaEntity b = TestGame.borya(X + 100.5, Z + 0.5);
        UUID me = player().method_5667();
        Method ждать = b.запасДерева().getClass().getDeclaredMethod("ждатьПоказа", UUID.class);
        ждать.setAccessible(true);
        ждать.invoke(b.запасДерева(), me);  // he asked "where?" and the player answered "I'll show"

        assertEquals(class_1269.field_5811, click(new class_2338(X + 102, 63, Z), class_1268.field_5810));
        assertEquals(class_1269.field_5812, click(new class_2338(X + 104, 63, Z)), "the player stands there");
        assertTrue(b.запасДерева().ждётПоказа(me));

        assertEquals(class_1269.field_5812, click(new class_2338(X + 102, 63, Z)));
        assertFalse(b.запасДерева().ждётПоказа(me));
        b.method_31472();
    }

    // ---------------------------------------------------------------- hostiles around Borya

    // Far from players, monsters are spawned in Borya's dark chunks (here at night) at the end of the world tick, and
    // his place counts as a player's for the despawn and spawn distance.
    @Test
    void hostilesAroundBorya() {
        TestGame.floor(X + 120, Z, 8);
        BoryaEntity b = TestGame.borya(X + 120.5, Z + 0.5);
        long was = BoryaSpawning.дал;
        // doMobSpawning is on, as in the game, so monsters stand around other tests' Boryas: cleared, they don't fill the limit
        world().entitiesForHost().stream().filter(m -> m.method_5864() != null && m.method_5864().method_5891() == class_1311.field_6302).toList().forEach(class_1297::method_31472);
        List<class_1297> before = new ArrayList<>(world().entitiesForHost());
        at(18000, () -> ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world()));
        List<class_1297> spawned = new ArrayList<>(world().entitiesForHost());
        spawned.removeAll(before);
        spawned.forEach(class_1297::method_31472);  // no monsters left for the other tests
        assertTrue(BoryaSpawning.дал > was);
        assertTrue(spawned.stream().anyMatch(m -> m instanceof class_1308 && m.method_5829().method_994(
                new class_238(b.method_24515()).method_1014(64))), "a monster in his chunks");
        assertTrue(BoryaSpawning.ближе(1e9, world(), X + 121, 64, Z + 1) < 2);

        player().method_5814(X + 124.5, 64, Z + 0.5);
        assertTrue(BoryaSpawning.куски(world(), List.of(b)).isEmpty(), "no chunks near a player");
        b.method_31472();
    }

    // ---------------------------------------------------------------- Borya appears, leaves

    // Borya comes beside the player with the mistress's pickaxe and his supplies in the bag (the
    // shared game's first join did this near the origin); the decision is kept with the world, so
    // a later join brings no new Borya.
    @Test
    void boryaAppearsOnce() {
        var g = TestGame.get();
        TestGame.floor(X + 220, Z, 6);
        player().method_5814(X + 220.5, 64, Z + 0.5);
        int before = world().method_18198(ModEntities.BORYA, б -> true).size();
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(g.player.field_13987, payload -> { }, g.server);
        assertEquals(before, world().method_18198(ModEntities.BORYA, б -> true).size());

        BoryaEntity b = FirstVisitData.появиться(player());
        assertTrue(b.method_5739(player()) < 6, "beside the player");
        assertTrue(КиркаХозяйки.она(b.bag().method_5438(27)));
        assertEquals(64, b.bag().method_5438(35).method_7947());
        b.method_31472();
    }

    // Once Borya has left for good, a Borya that loads is removed at once and none appears for a
    // player; forgetting the departure lets him stay again.
    @Test
    void boryaLeavesForGood() throws Exception {
        BoryaEntity b = TestGame.borya(X + 140.5, Z + 0.5);
        Method уйти = LeftWorldData.class.getDeclaredMethod("уйти", BoryaEntity.class, class_3218.class);
        уйти.setAccessible(true);
        BoryaEntity again = ModEntities.BORYA.method_5883(world());
        again.method_5814(X + 141.5, 64, Z + 0.5);
        try {
            уйти.invoke(null, b, world());  // WalledInTask: walled in again after the warning
            assertTrue(b.method_31481());
            assertTrue(LeftWorldData.ушёл(world()));
            world().method_8649(again);  // the world loads him
            assertTrue(again.method_31481());
            assertNull(FirstVisitData.появиться(player()));
        } finally {
            LeftWorldData.забытьДляПроверки(world());
        }
        BoryaEntity stays = TestGame.borya(X + 142.5, Z + 0.5);
        assertFalse(stays.method_31481());
        stays.method_31472();
    }

    // ---------------------------------------------------------------- fight experience

    // A mob Borya hit that dies gives him fight experience; one he never touched gives none.
    @Test
    void fightExperience() {
        TestGame.floor(X + 160, Z, 8);
        player().method_5814(X + 166.5, 64, Z + 0.5);
        BoryaEntity b = TestGame.borya(X + 160.5, Z + 0.5);
        class_1642 untouched = class_1299.field_6051.method_5883(world());
        untouched.method_5814(X + 160.5, 64, Z + 60.5);
        world().method_8649(untouched);
        int before = FightProgress.уровень() * 10_000 + FightProgress.опыт();
        untouched.method_5643(player().method_48923().method_48812(player()), 1000);
        assertEquals(before, FightProgress.уровень() * 10_000 + FightProgress.опыт());

        class_1642 zombie = class_1299.field_6051.method_5883(world());
        zombie.method_5814(X + 162.5, 64, Z + 0.5);
        world().method_8649(zombie);
        zombie.method_5980(b);
        float full = zombie.method_6032();
        b.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8091));
        boolean was = Fight.всегда;
        int knew = Снаряжение.умеетНаСтенде;
        Fight.всегда = true;  // fighting is his skill "бой"; on here without opening the skill tree
        Снаряжение.умеетНаСтенде = 1;  // and so is the wooden sword
        String log;
        try {
            for (int i = 0; i < 200 && zombie.method_6032() >= full; i++) TestGame.tick(1);
            assertEquals(full - 4, zombie.method_6032(), "Borya hits with the wooden sword he holds (4), not his fist (2)");
            log = StartJobsTest.лог(() -> TestGame.tickUntil(400, () -> !zombie.method_5805()));  // he fights on until it dies
        } finally {
            Fight.всегда = was;
            Снаряжение.умеетНаСтенде = knew;
        }
        assertTrue(log.contains("Боря: опыт боя +"), log);
        assertTrue(FightProgress.уровень() * 10_000 + FightProgress.опыт() > before);
        b.method_31472();
    }

    // ---------------------------------------------------------------- other dimensions

    // The player goes to the nether while Borya follows him: Borya drops the follow switch, walks
    // home on foot to the world's spawn and keeps his chunks loaded. The dragon killed in the End
    // with a player there is noted for him to cheer about.
    @Test
    void playerGoesToTheNether() {
        TestGame.floor(X + 180, Z, 8);
        BoryaEntity b = TestGame.borya(X + 180.5, Z + 0.5);
        b.flip("ходить за мной", true);
        class_3218 nether = new class_3218(TestGame.get().server);
        nether.dimensionForHost(class_7134.field_37667);
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(player(), world(), nether);
        assertTrue(b.другойМир().домойПешком());
        assertEquals(world().method_43126(), b.другойМир().куда());
        assertFalse(b.switched("ходить за мной"));
        assertEquals(9, b.другойМир().держим());
        assertTrue(world().method_17984().contains(b.method_31476().method_8324()));

        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(player(), nether, world());
        b.другойМир().отпустить(b);
        assertFalse(world().method_17984().contains(b.method_31476().method_8324()));

        // The dragon is killed in the End while a player is there: Borya means to cheer when you meet.
        class_3218 end = new class_3218(TestGame.get().server);
        end.dimensionForHost(class_7134.field_37668);
        end.method_8649(new class_3222(TestGame.get().server, end, new GameProfile(UUID.randomUUID(), "там")));
        class_1510 dragon = class_1299.field_6116.method_5883(end);
        end.method_8649(dragon);
        dragon.method_5650(class_1297.class_5529.field_26998);
        class_2487 saved = new class_2487();
        b.другойМир().save(saved);
        assertTrue(saved.method_10562("mcfriend_другой_мир").method_10577("драконПобеждён"));
        b.method_31472();
    }

    // ---------------------------------------------------------------- creative bag

    // A sneaking creative player's hit on Borya opens his bag and is cancelled; the same hit while
    // standing, or in survival, goes on as a hit.
    @Test
    void creativeBag() {
        BoryaEntity b = TestGame.borya(X + 200.5, Z + 0.5);
        b.bag().method_5447(0, new class_1799(class_1802.field_8106, 3));
        var hit = AttackEntityCallback.EVENT.invoker();

        player().sneakingForHost(true);
        assertEquals(class_1269.field_5811, hit.interact(player(), world(), class_1268.field_5808, b, null), "survival");
        player().method_31549().field_7477 = true;
        player().sneakingForHost(false);
        assertEquals(class_1269.field_5811, hit.interact(player(), world(), class_1268.field_5808, b, null), "standing");
        assertFalse(player().field_7512 instanceof BoryaBag);

        player().sneakingForHost(true);
        assertEquals(class_1269.field_5812, hit.interact(player(), world(), class_1268.field_5808, b, null));
        BoryaBag bag = assertInstanceOf(BoryaBag.class, player().field_7512);
        assertEquals(3, bag.method_7611(0).method_7677().method_7947(), "the window shows his bag");
        BoryaBagScreen screen = assertInstanceOf(BoryaBagScreen.class, TestGame.get().client.field_1755);   // and the client its screen
        screen.method_25419();
        b.method_31472();
    }
}
