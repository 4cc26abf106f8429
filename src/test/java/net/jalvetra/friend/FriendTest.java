/*
 * World tests of the friend mob, plus one test of Mind by itself. Each test spawns a friend with
 * friend() in its own slice of the world along x and places blocks with ore(). It then ticks
 * TestGame and checks the chat (captured by printed and tickUntil), the bag, the goals, or the
 * HTML transcript page that the model questions are written to. The model tests change Settings
 * fields (url, timeout, enabled) and restore them in finally, so later tests see the old values.
 */
package net.jalvetra.friend;

import static net.jalvetra.friend.PayloadsTest.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.ModelServer;
import net.jalvetra.friend.entity.FriendEntity;
import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.entity.SearchGoal;
import net.jalvetra.friend.mind.Mind;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.mind.Transcript;
import net.jalvetra.friend.perception.Eyes;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1352;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_4135;
import org.junit.jupiter.api.Test;

/** The friend mob: its eyes, its bag, its orders and its questions to the language model. */
class FriendTest {
    /**
     * Base x of this class; the tests build at X, X + 40, X + 80 and X + 120 so their scenes do
     * not overlap.
     */
    private static final int X = 14000;

    /**
     * ModelServer.start(0) runs a local model server on a port the system picks, and Settings.url
     * points at it only for this test.
     */
    @Test
    void asksTheModelAboutANewOreOnceAndSpeaksTheReply() throws Exception {
        TestGame.floor(X, 0, 6);
        class_3218 world = TestGame.get().world;
        // The one ore block, just ahead of the friend, which spawns at z 0.5.
        world.method_8501(new class_2338(X, 64, 1), class_2246.field_10212.method_9564());
        TestGame.get().player.method_5814(X + 0.5, 64, -2.5);
        ModelServer server = ModelServer.start(0);
        Settings settings = Settings.get();
        String url = settings.url;
        settings.url = server.url();
        try {
            friend(X + 0.5, 0.5);
            // The reply arrives off the game thread, so ticks continue in real time until a chat
            // line with the friend's mark shows up.
            String said = tickUntil("<Друг>");
            assertTrue(said.contains("<Друг> Слышу: Рядом новый для тебя блок: серый камень с рыжими крапинками"), said);
            assertTrue(said.contains("Вокруг темно."), said);
            // The transcript page holds the prompt and a "got" div for each reply.
            String page = Files.readString(Transcript.file(), StandardCharsets.UTF_8);
            assertTrue(page.contains("Ты — Друг, спутник игрока Player"), page);
            String got = "<div class=\"got\">Слышу: Рядом новый для тебя блок: серый камень с рыжими";
            assertTrue(page.contains(got), page);
            // More look passes see the same ore: a block type already asked about is not asked again.
            TestGame.tick(30);
            // The same reply text must appear exactly once, so its first and last index are equal.
            page = page();
            assertEquals(page.indexOf(got), page.lastIndexOf(got), page);
        } finally {
            settings.url = url;
            server.stop();
        }
    }

    /**
     * A refused connection and a server that never answers both end the question, record it as
     * "got bad" on the page and leave Mind free again.
     */
    @Test
    void aFailedOrBusyAskIsRecordedAndFreesTheNextAsk() throws Exception {
        Settings settings = Settings.get();
        String url = settings.url;
        int timeout = settings.timeoutSeconds;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int closed;
        // The probe socket is closed when this block ends, so nothing listens on its port
        // afterwards and connections to it fail.
        try (ServerSocket probe = new ServerSocket(0, 1, loopback)) {
            closed = probe.getLocalPort();
        }
        // This socket is never accepted or read, so the request is queued by the system and no
        // reply ever comes back.
        try (ServerSocket silent = new ServerSocket(0, 50, loopback)) {
            Mind mind = new Mind();
            settings.url = "http://127.0.0.1:" + closed + ModelServer.PATH;
            // ask returns true when the question is taken; once thinking stops, take() is null
            // because nothing came back.
            assertTrue(mind.ask("Player", null, "закрытый порт"));
            await(() -> !mind.isThinking());
            assertNull(mind.take());
            assertTrue(page().contains("<pre>закрытый порт</pre></div>\n<div class=\"got bad\">"), page());

            // A model that takes the request and never answers: one question at a time, until it times out.
            settings.url = "http://127.0.0.1:" + silent.getLocalPort() + ModelServer.PATH;
            // One second, so the silent server fails the ask quickly.
            settings.timeoutSeconds = 1;
            assertTrue(mind.ask("Player", null, "молчит"));
            // While the first ask is pending, a second one is refused, and the asserts below check
            // it never reaches the page.
            assertFalse(mind.ask("Player", null, "второй вопрос"));
            await(() -> !mind.isThinking());
            assertTrue(page().contains("<pre>молчит</pre></div>\n<div class=\"got bad\">"), page());
            assertFalse(page().contains("второй вопрос"));

            // With the model disabled, ask refuses at once.
            settings.enabled = false;
            assertFalse(mind.ask("Player", null, "выключено"));
        } finally {
            settings.url = url;
            settings.timeoutSeconds = timeout;
            settings.enabled = true;
        }
    }

    /**
     * Five ores, each placed so that it gets one verdict: lit in front, unlit, behind the friend,
     * buried, and walled in.
     */
    @Test
    void eyesSeeOnlyTheLitOpenOreInFront() {
        int x = X + 40;
        TestGame.floor(x, 0, 10);
        class_3218 world = TestGame.get().world;
        // The visible ore gets light level 15 on two of its neighbours through lightForHost.
        class_2338 seen = ore(x, 64, 4, class_2246.field_10212);
        world.lightForHost(seen.method_10095(), 15);
        world.lightForHost(seen.method_10084(), 15);
        // No light is set here, so the expected verdict is TOO_DARK.
        class_2338 dark = ore(x - 3, 64, 4, class_2246.field_10418);
        // Lit, but at z -3, behind the friend, which stands at z 0.5.
        class_2338 behind = ore(x, 64, -3, class_2246.field_10212);
        world.lightForHost(behind.method_10084(), 15);
        // Below floor level, with stone on five of its neighbours.
        class_2338 buried = ore(x, 62, 3, class_2246.field_10442);
        for (class_2338 p : new class_2338[] {buried.method_10074(), buried.method_10095(), buried.method_10072(),
                buried.method_10067(), buried.method_10078()}) {
            world.method_8501(p, class_2246.field_10340.method_9564());
        }
        // Stone on four sides, with light only at the one side left open.
        class_2338 walled = ore(x + 2, 64, 6, class_2246.field_10418);
        for (class_2338 p : new class_2338[] {walled.method_10095(), walled.method_10067(), walled.method_10078(),
                walled.method_10084()}) {
            world.method_8501(p, class_2246.field_10340.method_9564());
        }
        world.lightForHost(walled.method_10072(), 15);

        FriendEntity friend = friend(x + 0.5, 0.5);
        Map<class_2338, Eyes.Verdict> verdicts = new HashMap<>();
        // The whole map is compared, so a missing ore, an extra sighting or a different verdict
        // fails the test.
        for (Eyes.Sighting s : Eyes.inspect(friend)) verdicts.put(s.pos(), s.verdict());
        assertEquals(Map.of(seen, Eyes.Verdict.SEEN, dark, Eyes.Verdict.TOO_DARK, behind, Eyes.Verdict.OUT_OF_VIEW,
                buried, Eyes.Verdict.BURIED, walled, Eyes.Verdict.BLOCKED), verdicts);
        // look keeps only the SEEN sightings, so it returns exactly one: the lit ore in front.
        assertEquals(1, Eyes.look(friend).size());
        assertSame(class_2246.field_10212, Eyes.look(friend).get(0).block());
    }

    /**
     * The bag can take only part of a stack, and the remainder stays on the ground as an item
     * entity.
     */
    @Test
    void bagsWhatFitsAndLeavesTheRestOnTheGround() {
        int x = X + 80;
        TestGame.floor(x, 0, 4);
        FriendEntity friend = friend(x + 0.5, 0.5);
        // Every slot up to 26 is filled, and only slot 26 has room: 58 apples leave space for 6.
        for (int i = 0; i < 26; i++) friend.getBag().method_5447(i, new class_1799(class_1802.field_8403, 1));
        friend.getBag().method_5447(26, new class_1799(class_1802.field_8279, 58));
        // Ten apples 6 blocks away; after pickup, 58 + 6 = 64 are in slot 26 and 10 - 6 = 4 stay
        // on the ground.
        class_1542 item = new class_1542(TestGame.get().world, x + 6.5, 64, 0.5, new class_1799(class_1802.field_8279, 10));
        TestGame.get().world.method_8649(item);

        // It walks up to the apples 6 blocks away and takes them.
        assertTrue(TestGame.tickUntil(40, () -> item.method_6983().method_7947() < 10));
        assertTrue(friend.method_23317() > x + 3, "it walked to them");
        assertEquals(64, friend.getBag().method_5438(26).method_7947());
        assertEquals(4, item.method_6983().method_7947());
        assertFalse(item.method_31481());
        // The bag is full now: the rest stays where it lies.
        TestGame.tick(3);
        assertEquals(4, item.method_6983().method_7947());
        assertFalse(item.method_31481());
    }

    @Test
    void rightClickTakesAPickaxeOrTogglesStaying() throws Exception {
        int x = X + 120;
        TestGame.floor(x, 0, 4);
        FriendEntity friend = friend(x + 0.5, 0.5);
        class_1657 player = TestGame.get().player;
        // The goal object is fetched once so that its start check can be called directly after
        // each click.
        class_1352 search = goal(friend, SearchGoal.class);

        // A pickaxe in the player's main hand; the click moves it into the friend's main hand and
        // leaves the player's hand empty.
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8403, 1));
        String said = rightClick(friend, player);
        assertTrue(said.contains("<Друг> Дай сюда."), said);
        assertTrue(player.method_6047().method_7960());
        assertSame(class_1802.field_8403, friend.method_6118(class_1304.field_6173).method_7909());
        assertTrue(friend.isWorking());
        assertTrue(search.method_6264(), "holding a pickaxe with nothing to dig, it searches");

        // With the player's hand now empty, each click toggles staying, which turns the search
        // goal off and then on again.
        said = rightClick(friend, player);
        assertTrue(said.contains("<Друг> Хорошо, стою здесь."), said);
        assertFalse(search.method_6264(), "staying, it does not search");
        said = rightClick(friend, player);
        assertTrue(said.contains("<Друг> Ладно, пойду побродить."), said);
        assertTrue(search.method_6264());

        // With nothing in sight it walks to spots, then stands and turns to look around, then walks on.
        int phase = 0, still = 0;  // 1 walked, 2 then looked around standing, 3 then walked again
        float turned = 0;
        for (int t = 0; t < 1500 && phase < 3; t++) {
            double px = friend.method_23317(), pz = friend.method_23321();
            float yaw = friend.method_36454();
            TestGame.tick(1);
            // Movement means x plus z changing by more than 0.01 in one tick; it resets the still
            // count and the turning sum.
            if (Math.abs(friend.method_23317() - px) + Math.abs(friend.method_23321() - pz) > 0.01) {
                phase = phase == 2 ? 3 : 1;
                still = 0;
                turned = 0;
            } else {
                // While standing, the yaw change between ticks is added up.
                turned += Math.abs(class_3532.method_15381(yaw, friend.method_36454()));
                if (phase == 1 && ++still > 40 && turned > 180) phase = 2;
            }
        }
        assertEquals(3, phase, "it walked, looked around standing, and walked on");

        // With the pickaxe it walks to the lit iron ore 7 blocks ahead and mines it.
        class_2338 ore = ore(x, 64, 7, class_2246.field_10212);
        TestGame.get().world.lightForHost(ore.method_10095(), 15);
        // Mined means the block at the ore position is air, and the friend must have moved past z
        // 3.
        assertTrue(TestGame.tickUntil(400, () -> TestGame.get().world.method_8320(ore).method_26215()));
        assertTrue(friend.method_23321() > 3, "it walked up to the ore");
    }

    /**
     * Spawns the friend at y 64 on the test floor at the given x and z.
     */
    private static FriendEntity friend(double x, double z) {
        FriendEntity friend = ModEntities.FRIEND.method_5883(TestGame.get().world);
        friend.method_5814(x, 64, z);
        TestGame.get().world.method_8649(friend);
        return friend;
    }

    private static class_2338 ore(int x, int y, int z, class_2248 block) {
        class_2338 pos = new class_2338(x, y, z);
        TestGame.get().world.method_8501(pos, block.method_9564());
        return pos;
    }

    /** The friend's registered goal of that kind (the search goal is registered wrapped). */
    private static class_1352 goal(FriendEntity friend, Class<?> type) {
        // Goals are kept wrapped, so the wrapped goal is what gets matched against the type and
        // returned; if no goal matches, the test fails.
        for (class_4135 g : friend.field_6201.method_35115()) {
            if (type.isInstance(g.method_19058())) return g.method_19058();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A right-click on the friend with what the player holds, as the game hands it to the mob. */
    private static String rightClick(FriendEntity friend, class_1657 player) throws Exception {
        // The friend's interaction method is reached by reflection; a reflection failure is
        // rethrown as an AssertionError.
        Method interact = FriendEntity.class.getDeclaredMethod("method_5992", class_1657.class, class_1268.class);
        interact.setAccessible(true);
        return printed(() -> {
            try {
                interact.invoke(friend, player, class_1268.field_5808);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Ticks the game, about as often as the game does, until the player has been told something with the mark (30 s at most). */
    private static String tickUntil(String mark) throws InterruptedException {
        StringBuilder said = new StringBuilder();
        // Each tick's chat output is appended, with a 20 ms sleep so that real time passes for the
        // reply; the loop ends on the mark or after 30 s.
        for (long end = System.currentTimeMillis() + 30_000; said.indexOf(mark) < 0 && System.currentTimeMillis() < end; ) {
            said.append(printed(() -> TestGame.tick(1)));
            Thread.sleep(20);
        }
        return said.toString();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks up to 1000 times, 10 ms apart (about 10 s), then asserts once more, so a
        // condition still false fails with "timed out".
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(done.getAsBoolean(), "timed out");
    }

    private static String page() throws Exception {
        // Reads the transcript page fresh on each call, so it shows what has been written so far.
        return Files.readString(Transcript.file(), StandardCharsets.UTF_8);
    }
}
