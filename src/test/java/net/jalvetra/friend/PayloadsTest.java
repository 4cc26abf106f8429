package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import host.Mixed;
import net.jalvetra.friend.client.okno.BoryaMenuScreen;
import net.jalvetra.friend.client.wheel.WheelScreen;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.BoryaBeds;
import net.jalvetra.friend.home.HomeGuess;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.home.HomeZones;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.home.PlacedAsk;
import net.jalvetra.friend.home.PlacedMarks;
import net.jalvetra.friend.okno.BoryaWindowBeingsPacket;
import net.jalvetra.friend.okno.BoryaWindowFigure;
import net.jalvetra.friend.okno.ОкноБори;
import net.jalvetra.friend.okno.ОкноБориМир;
import net.jalvetra.friend.okno.ОкноБориСостояние;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.task.TableShowPayload;
import net.jalvetra.friend.task.ToolPlanner;
import net.jalvetra.friend.wheel.Wheel;
import net.jalvetra.friend.wheel.WheelPick;
import net.jalvetra.friend.wheel.WheelShow;
import net.jalvetra.friend.wood.Request;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The payload exchanges, sent by the client through the server receivers the mod registered. */
class PayloadsTest {
    static final int X = 16000, Z = 0;

    // --- the client beside the server: every server-to-client payload it gets is recorded ---

    static final List<class_8710> got = new CopyOnWriteArrayList<>();
    private static final Map<class_8710.class_9154<?>, Consumer<class_8710>> mod = new HashMap<>();
    static class_310 client;

    /** The start's client, with the mod's receivers wrapped to record what they get. */
    static class_310 openClient() {
        client = TestGame.get().client;
        for (var e : LocalConnection.CLIENT.entrySet()) {
            Consumer<class_8710> receiver = e.getValue();
            mod.put(e.getKey(), receiver);
            e.setValue(p -> { got.add(p); receiver.accept(p); });
        }
        return client;
    }

    static void closeClient() {
        LocalConnection.CLIENT.putAll(mod);
        mod.clear();
        client.method_1507(null);
    }

    static <T> List<T> got(Class<T> type) {
        List<T> l = new ArrayList<>();
        for (class_8710 p : got) if (type.isInstance(p)) l.add(type.cast(p));
        return l;
    }

    /** A payload through the codec its type was registered with, both ways. */
    @SuppressWarnings("unchecked")
    static <T extends class_8710> T roundTrip(T payload, boolean toClient) {
        var codec = (class_9139<class_9129, T>) (toClient ? PayloadTypeRegistry.playS2C() : PayloadTypeRegistry.playC2S())
                .get(payload.method_56479());
        class_9129 buf = new class_9129(Unpooled.buffer());
        codec.encode(buf, payload);
        T back = codec.decode(buf);
        assertEquals(0, buf.readableBytes());
        return back;
    }

    @BeforeAll
    static void start() {
        openClient();
        TestGame.floor(X, Z, 24);
    }

    @AfterAll
    static void stop() {
        closeClient();
    }

    @BeforeEach
    void here() {
        got.clear();
        player().method_5814(X + 0.5, 64, Z + 0.5);
    }

    /** One client tick of the start's client (each server tick is followed by one too). */
    static void clientTick() {
        TestGame.get().clientTick();
    }

    /** A key pressed in game, then one client tick; what was printed meanwhile. */
    static String press(int key) {
        return printed(() -> {
            class_304.tapForHost(key);
            clientTick();
        });
    }

    /** What the game printed (chat and action-bar lines go to standard output) while the action ran. */
    static String printed(Runnable action) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** A bed, head at the given cell, foot to the south. */
    static class_2338 bed(int x, int z) {
        class_2338 head = new class_2338(x, 64, z);
        class_2680 s = class_2246.field_10069.method_9564().method_11657(class_2244.field_11177, class_2350.field_11043);
        TestGame.get().world.method_8501(head, s.method_11657(class_2244.field_9967, class_2742.field_12560));
        TestGame.get().world.method_8501(head.method_10072(), s.method_11657(class_2244.field_9967, class_2742.field_12557));
        return head;
    }

    static class_3222 player() {
        return TestGame.get().player;
    }

    // --- placed_ask → placed_marks, home_zones ---

    @Test
    void placedAskRepliesMarksThenZonesWithinClampedRadius() {
        Placed placed = Placed.of(TestGame.get().world);
        class_2338 at7 = new class_2338(X + 7, 64, Z), at9 = new class_2338(X - 9, 64, Z);
        class_2338 at60 = new class_2338(X, 64, Z + 60), at70 = new class_2338(X, 64, Z - 70);
        for (class_2338 p : List.of(at7, at9, at60, at70)) placed.отметить(p);

        ClientPlayNetworking.send(new PlacedAsk(3));   // below 8: asks 8
        TestGame.tick(1);
        assertEquals(List.of(PlacedMarks.class, HomeZones.class), got.stream().map(Object::getClass).toList());
        assertArrayEquals(new long[]{at7.method_10063()}, got(PlacedMarks.class).get(0).cells());

        got.clear();
        ClientPlayNetworking.send(new PlacedAsk(100)); // above 64: asks 64
        TestGame.tick(1);
        long[] cells = got(PlacedMarks.class).get(0).cells();
        assertEquals(Set.of(at7.method_10063(), at9.method_10063(), at60.method_10063()),
                Arrays.stream(cells).boxed().collect(Collectors.toSet()));
        assertArrayEquals(cells, roundTrip(got(PlacedMarks.class).get(0), true).cells());
    }

    // --- wheel_ask → wheel_show → wheel_pick ---

    /** R while looking at a cell (or at nothing): the client asks, the server answers, the wheel opens. */
    static WheelShow ask(class_2338 looking) {
        client.method_1507(null);
        client.field_1765 = looking == null ? null
                : new class_3965(looking.method_46558(), class_2350.field_11036, looking, false);
        got.clear();
        press(GLFW.GLFW_KEY_R);
        TestGame.tick(1);
        List<WheelShow> shown = got(WheelShow.class);
        if (shown.isEmpty()) return null;
        WheelScreen screen = assertInstanceOf(WheelScreen.class, client.field_1755);
        assertEquals(shown.get(0).вопрос(), screen.field_22785.getString());
        return shown.get(0);
    }

    /** The player clicks the answer's button on the open wheel once it has come out: where the frame drew its label. */
    static void click(WheelShow show, String id) throws InterruptedException {
        WheelScreen screen = assertInstanceOf(WheelScreen.class, client.field_1755);
        Thread.sleep(300 + 32L * show.ответы().size());   // the buttons come out one after another
        Map<String, Vector3f> labels = new HashMap<>();
        screen.method_25394(new class_332() {
            @Override public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
                labels.put(text, method_51448().method_23760().method_23761().transformPosition(new Vector3f(x + font.method_1727(text) / 2f, y + 4, 0)));
                return 0;
            }
        }, 0, 0, 0);
        Vector3f at = labels.get(choice(show, id).текст());
        screen.method_25402(at.x, at.y, 0);
    }

    static WheelShow.WheelChoice choice(WheelShow show, String id) {
        return show.ответы().stream().filter(c -> c.id().equals(id)).findFirst().orElse(null);
    }

    @Test
    void wheelWithoutBoryaNearOnlySaysSo() {
        // a Borya that followed the player here from elsewhere would count as near
        TestGame.get().world.method_18467(BoryaEntity.class, player().method_5829().method_1014(130)).forEach(BoryaEntity::method_31472);
        String said = printed(() -> assertNull(ask(null)));
        assertTrue(said.contains("Бори рядом нет"), said);
    }

    @Test
    void wheelChecksTheLookedAtBedOnTheServer() {
        BoryaEntity b = TestGame.borya(X + 3.5, Z + 0.5);
        try {
            class_2338 near = bed(X + 2, Z + 2), far = bed(X + 12, Z);
            WheelShow show = ask(near.method_10072());   // the foot: the head counts
            assertEquals(b.method_5477().getString(), show.вопрос());
            assertEquals(near.method_10063(), show.кровать());
            WheelShow.WheelChoice bedChoice = choice(show, Wheel.КРОВАТЬ);
            assertFalse(bedChoice.можно());
            assertEquals("Дома нет", bedChoice.почему());
            assertEquals(show.ответы(), roundTrip(show, true).ответы());

            show = ask(far);   // out of reach
            assertEquals(Long.MIN_VALUE, show.кровать());
            assertNull(choice(show, Wheel.КРОВАТЬ));
        } finally {
            b.method_31472();
        }
    }

    @Test
    void wheelPickIsCheckedAgainOnTheServer() throws InterruptedException {
        BoryaEntity b = TestGame.borya(X + 3.5, Z + 0.5);
        try {
            ClientPlayNetworking.send(roundTrip(new WheelPick(Wheel.ХВАТИТ, Long.MIN_VALUE), false));   // not on his wheel now
            TestGame.tick(1);
            assertNull(b.дрова());

            Request wood = new Request(player().method_5667(), player().method_24515());   // "get wood" asked
            b.дрова(wood);
            WheelShow show = ask(null);
            assertTrue(choice(show, Wheel.ХВАТИТ).можно());
            click(show, Wheel.ХВАТИТ);
            TestGame.tick(1);
            assertEquals("хватит", wood.бросил);
        } finally {
            b.method_31472();
        }
    }

    // --- borya_window_open → the window and its state, figure, beings and world streams ---

    @Test
    void windowOpensOnBoryaAndStreamsUntilClosed() throws Throwable {
        Mixed.run(PayloadsTest.class, "window");   // the figure reads Borya's tracked data through a mixin accessor
    }

    static void window() {
        start();
        player().method_5814(X + 0.5, 64, Z + 0.5);
        BoryaEntity b = TestGame.borya(X + 3.5, Z + 0.5);
        class_1642 zombie = class_1299.field_6051.method_5883(TestGame.get().world);   // a being in his sight, with its tracked data
        zombie.method_5814(X + 6.5, 64, Z + 0.5);
        TestGame.get().world.method_8649(zombie);
        try {
            TestGame.run(">h");   // H: at the client's tick it sends borya_window_open, at the next the server opens
            TestGame.tick(2);
            ОкноБори menu = assertInstanceOf(ОкноБори.class, player().field_7512);
            assertSame(b, menu.чей());
            assertInstanceOf(BoryaMenuScreen.class, client.field_1755);   // the client opened its screen
            assertEquals(1, got(ОкноБориМир.class).size());   // the world around him, at once
            ОкноБориСостояние state = got(ОкноБориСостояние.class).get(0);
            assertEquals(b.method_5628(), state.боря());
            assertEquals(state.дело(), roundTrip(state, true).дело());
            ОкноБориМир world = got(ОкноБориМир.class).get(0);
            assertEquals(world.куски().size(), roundTrip(world, true).куски().size());

            got.clear();
            TestGame.tick(10);   // figure and beings every tick, state every 10 ticks
            assertEquals(10, got(BoryaWindowFigure.class).size());
            assertEquals(10, got(BoryaWindowBeingsPacket.class).size());
            assertTrue(got(BoryaWindowBeingsPacket.class).get(0).кто().stream().anyMatch(e -> e.номер() == zombie.method_5628()));
            assertEquals(1, got(ОкноБориСостояние.class).size());

            TestGame.run(">\u001b");   // Esc closes it on the client: its screen goes, and the server's menu closes
            assertNull(client.field_1755);
            assertFalse(player().field_7512 instanceof ОкноБори);
            got.clear();
            TestGame.tick(10);
            assertEquals(0, got(BoryaWindowFigure.class).size() + got(BoryaWindowBeingsPacket.class).size()
                    + got(ОкноБориСостояние.class).size() + got(ОкноБориМир.class).size());

            TestGame.run(">h");   // H opens it again, E (the inventory key) closes it
            TestGame.tick(2);
            assertInstanceOf(BoryaMenuScreen.class, client.field_1755);
            assertInstanceOf(ОкноБори.class, player().field_7512);
            TestGame.run(">e");
            assertNull(client.field_1755);
            assertFalse(player().field_7512 instanceof ОкноБори);
        } finally {
            player().method_7346();
            b.method_31472();
            zombie.method_31472();
            stop();
        }
    }

    // --- borya_beds when the list of his beds changes, again after a reconnect ---

    /** The beds list sent while the server ticks, or null when none was. */
    static BoryaBeds beds(int ticks) {
        got.clear();
        TestGame.tick(ticks);
        List<BoryaBeds> sent = got(BoryaBeds.class);
        assertTrue(sent.size() <= 1);
        return sent.isEmpty() ? null : sent.get(0);
    }

    static boolean has(BoryaBeds beds, class_2338 head) {
        return Arrays.stream(beds.heads()).anyMatch(h -> h == head.method_10063());
    }

    @Test
    void bedsAreSentOnChangeAndAgainAfterReconnect() {
        BoryaEntity b = TestGame.borya(X + 3.5, Z + 0.5);
        try {
            class_2338 head = bed(X + 5, Z - 3);
            b.кровать().назначить(b, head);
            BoryaBeds sent = beds(20);
            assertTrue(has(sent, head));
            assertArrayEquals(sent.heads(), roundTrip(sent, true).heads());
            assertNull(beds(40));   // unchanged: not sent again

            var server = TestGame.get().server;
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player().field_13987, server);
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player().field_13987,
                    payload -> ServerPlayNetworking.send(player(), payload), server);
            assertArrayEquals(sent.heads(), beds(20).heads());   // forgotten on leaving: sent whole again

            TestGame.get().world.method_8501(head, class_2246.field_10124.method_9564());   // the bed is broken
            assertFalse(has(beds(20), head));
        } finally {
            b.method_31472();
        }
    }

    // --- table_show while Borya waits for you to show where his workbench goes ---

    @Test
    void tableShowWhileBoryaWaitsForTheSpot() {
        BoryaEntity b = TestGame.borya(X + 3.5, Z + 0.5);
        ToolPlanner.добычаНаСтенде = true;   // his crafting on, as with the skill open
        OpenSkills.открыть(OpenSkills.БОРЯ, "и1");   // and his wooden tools skill
        try {
            b.дом().поставить(new HomeMemory.Home(X + 12.5, Z + 0.5, 64, 68,
                    new float[]{X + 10, X + 15, X + 15, X + 10}, new float[]{Z - 2, Z - 2, Z + 3, Z + 3},
                    HomeGuess.HomeStage.ДОМ, 0.9, false, 0, player().method_5667()));
            b.bag().method_5447(0, new class_1799(class_1802.field_8118, 32));   // planks for a table and tools
            for (int i = 0; i < 400 && !b.запасДерева().ждётТвоегоОтвета(); i++) TestGame.tick(1);
            assertTrue(b.запасДерева().ждётТвоегоОтвета());   // he came over: "where shall I put the table?"
            String hint = printed(() -> TestGame.tick(40));
            assertTrue(hint.contains("нажми R"), hint);   // the hint names the wheel's key
            assertTrue(choice(ask(null), Wheel.ВЕРСТАК_ПОКАЖУ).можно());
            ClientPlayNetworking.send(new WheelPick(Wheel.ВЕРСТАК_ПОКАЖУ, Long.MIN_VALUE));   // "I'll show you"
            TestGame.tickUntil(20, () -> !got(TableShowPayload.class).isEmpty());   // his task waits while he is still answering
            assertEquals(List.of(new TableShowPayload(true, false)), got(TableShowPayload.class));
            assertEquals(got(TableShowPayload.class).get(0), roundTrip(got(TableShowPayload.class).get(0), true));

            got.clear();
            class_2338 floor = new class_2338(X - 2, 63, Z + 2);
            assertEquals(class_1269.field_5812, UseBlockCallback.EVENT.invoker().interact(player(), TestGame.get().world,
                    class_1268.field_5808, new class_3965(floor.method_46558(), class_2350.field_11036, floor, false)));
            for (int i = 0; i < 400 && got(TableShowPayload.class).isEmpty(); i++) TestGame.tick(1);   // he finishes what he is saying first
            assertEquals(List.of(new TableShowPayload(false, false)), got(TableShowPayload.class));
        } finally {
            ToolPlanner.добычаНаСтенде = false;
            OpenSkills.переключить(OpenSkills.БОРЯ, "и1");
            b.method_31472();
        }
    }
}
