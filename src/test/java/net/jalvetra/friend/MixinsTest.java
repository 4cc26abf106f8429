/*
 * Runs each of the mod's mixin handlers by hand against live objects of the shared TestGame world,
 * and checks what the handler changes. Each @Test passes the name of a static scenario method to
 * Mixed.run, which runs it in the game. The private helpers at the end copy an injection point.
 * They build the CallbackInfo or CallbackInfoReturnable the game would pass, call the handler
 * through Mixed.call, and report whether it cancelled and with what value. Scenarios work in
 * separate strips offset from X. Several put global state back in finally blocks: sleep, forced
 * weather, the client screen and open menus.
 */
package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import host.Mixed;
import net.jalvetra.friend.client.okno.BoryaMenuScreen;
import net.jalvetra.friend.client.okno.ChunkCache;
import net.jalvetra.friend.entity.BoryaEntity;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.mixin.LookAtPlayerGoalAccess;
import net.jalvetra.friend.okno.ОкноБори;
import net.jalvetra.friend.okno.ОкноБориОткрыть;
import net.jalvetra.friend.perception.Weather;
import net.jalvetra.friend.talk.HearBorya;
import net.jalvetra.friend.talk.Hears;
import net.jalvetra.friend.task.Enemies;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1314;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1400;
import net.minecraft.class_1642;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_1948;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2673;
import net.minecraft.class_2675;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3965;
import net.minecraft.class_4135;
import net.minecraft.class_5838;
import net.minecraft.class_703;
import net.minecraft.class_761;
import net.minecraft.class_2561;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * All the mixins: each handler called where its injection point would call it, on stand-in
 * objects of the classes the mixins are merged into ({@link Mixed}; the bodies run in that game).
 */
class MixinsTest {
    /**
     * Base x coordinate of this class's area. The scenarios add 40, 80, 120 and so on up to 400,
     * so floors and mobs of one scenario stay apart from the next.
     */
    private static final int X = 14200;

    @Test
    void aMobAfterPlayersTakesACloserBoryaInstead() throws Throwable {
        // The scenario is looked up by its name as a string, so renaming targets without changing
        // this argument breaks the test.
        Mixed.run(MixinsTest.class, "targets");
    }

    static void targets() {
        TestGame.floor(X, 0, 12);
        class_3222 player = TestGame.get().player;
        // The player stands 10 blocks from where the zombie is put, so with nobody else near, the
        // goal's own search picks the player.
        player.method_5814(X + 10.5, 64, 0.5);
        class_1642 zombie = zombie(X + 0.5, 0.5);
        // A goal built with class_1657.class as its kind; the handler only acts on goals of that
        // kind.
        class_1400<class_1657> players = new class_1400<>(zombie, class_1657.class, true);
        assertSame(player, find(players));
        BoryaEntity borya = TestGame.borya(X + 3.5, 0.5);
        // Borya is 3 blocks from the zombie against the player's 10, so the handler swaps him in
        // after the search.
        assertSame(borya, find(players));
        class_1400<class_1646> villagers = new class_1400<>(zombie, class_1646.class, true);
        // No class_1646 is near, so the search finds nothing, and the handler does not fill the
        // empty target with Borya.
        assertNull(find(villagers), "a goal not after players keeps to its own kind");
        // Borya moved 12 blocks away, now farther than the player's 10, so the player found by the
        // search is kept.
        borya.method_5814(X - 11.5, 64, 0.5);
        assertSame(player, find(players), "a farther Borya does not replace the player");
    }

    @Test
    void aChaseOfThePlayerEndsWhenBoryaIsClearlyCloserCheckedEveryTenTicks() throws Throwable {
        Mixed.run(MixinsTest.class, "switchesTarget");
    }

    static void switchesTarget() {
        int x = X + 40;
        TestGame.floor(x, 0, 12);
        class_3222 player = TestGame.get().player;
        player.method_5814(x + 10.5, 64, 0.5);
        class_1642 zombie = zombie(x + 0.5, 0.5);
        // The zombie starts out after the player; the later checks decide whether that chase
        // should end.
        zombie.method_5980(player);
        // Only the player is near, so the handler does not cancel (null), and the goal's own check
        // decides.
        assertNull(keepsOn(new class_1400<>(zombie, class_1657.class, true)), "nobody closer");
        BoryaEntity borya = TestGame.borya(x + 3.5, 0.5);
        class_1400<class_1657> chase = new class_1400<>(zombie, class_1657.class, true);
        // FALSE means the handler cancelled with false, ending the chase so a new target can be
        // picked; a goal that has never checked does so on its first call.
        assertEquals(Boolean.FALSE, keepsOn(chase), "a new goal looks at once");
        // Same goal, same tick: the 10-tick wait since the last check has not passed, so the
        // goal's own check runs.
        assertNull(keepsOn(chase), "checked less than 10 ticks ago");
        // The handler times its 10-tick wait from the zombie's field_6012, so adding 10 makes the
        // next check due.
        zombie.field_6012 += 10;
        assertEquals(Boolean.FALSE, keepsOn(chase));
        class_1400<class_1646> villagers = new class_1400<>(zombie, class_1646.class, true);
        // A goal of another kind never has its chase ended by the handler, even with Borya close.
        assertNull(keepsOn(villagers), "only goals after players switch");

        // After Borya now: the player switches it only by coming more than a block closer than him.
        zombie.method_5980(borya);
        zombie.field_6012 += 10;
        // Now chasing Borya at 3 blocks with the player at 10; the player is farther, so nothing
        // changes.
        assertNull(keepsOn(chase));
        // Player at 2.5 blocks from the zombie against Borya's 3.0: only 0.5 closer, under the
        // one-block margin.
        player.method_5814(x + 3, 64, 0.5);
        zombie.field_6012 += 10;
        assertNull(keepsOn(chase), "less than a block closer");
        // Player at 1.0 against Borya's 3.0: 2 blocks closer, past the margin, so the chase of
        // Borya ends.
        player.method_5814(x + 1.5, 64, 0.5);
        zombie.field_6012 += 10;
        assertEquals(Boolean.FALSE, keepsOn(chase));
    }

    @Test
    void animalsLookAtBoryaAndListenToHimUntilTheTickGiven() throws Throwable {
        Mixed.run(MixinsTest.class, "hears");
    }

    /** A cow as the game makes one: it looks at players within 6 blocks, at priority 7. */
    static final class Cow extends class_1314 {
        static final class_1299<Cow> TYPE = new class_1299<>("minecraft:cow", Cow::new, class_1311.field_6294, 0.9f, 1.4f);

        Cow(class_1299<? extends Cow> type, class_1937 world) {
            super(type, world);
        }

        @Override
        protected void method_5959() {
            // The twin goal the handler adds is expected to copy this priority and this range; the
            // assertions below read them back.
            field_6201.method_6277(7, new class_1361(this, class_1657.class, 6.0F));
        }
    }

    static void hears() {
        int x = X + 80;
        TestGame.floor(x, 0, 8);
        class_3218 world = TestGame.get().world;
        Cow cow = Cow.TYPE.method_5883(world);
        cow.method_5814(x + 4.5, 64, 0.5);
        world.method_8649(cow);
        // The cow already exists, so the constructor-tail handler is called by hand with the same
        // type and world the constructor got.
        Mixed.call(cow, "mcfriend$замечатьБорю", Cow.TYPE, world, new CallbackInfo("<init>", false));
        // The goal set copied into a list: the cow's own look goal, then the handler's
        // look-at-Borya twin, then HearBorya, in that order.
        List<class_4135> goals = new ArrayList<>(cow.field_6201.method_35115());
        assertEquals(3, goals.size());
        class_4135 twin = goals.get(1);
        assertEquals(7, twin.method_19057());
        // The twin's target class and range are read through the accessor mixin, since the goal
        // does not expose them.
        LookAtPlayerGoalAccess look = (LookAtPlayerGoalAccess) twin.method_19058();
        assertSame(BoryaEntity.class, look.mcfriend$наКого());
        assertEquals(6.0F, look.mcfriend$докуда());
        class_1352 hear = goals.get(2).method_19058();
        assertTrue(hear instanceof HearBorya);
        // HearBorya sits at priority 1, ahead of the cow's own look goal at 7.
        assertEquals(1, goals.get(2).method_19057());

        BoryaEntity borya = TestGame.borya(x + 0.5, 0.5);
        // Borya stands near, but the cow has no speaker yet, so the goal does not start.
        assertFalse(hear.method_6264(), "nobody to listen to");
        ((Hears) (Object) cow).mcfriend$слушать(borya, world.method_8510() + 2);
        // Listening runs to the current world time plus 2.
        assertTrue(hear.method_6264());
        // After 2 ticks the world time equals that end time, and the cow still hears Borya, so the
        // end tick is included.
        TestGame.tick(2);
        assertSame(borya, ((Hears) (Object) cow).mcfriend$кого());
        TestGame.tick(1);
        // One tick past the end the speaker is cleared, and the goal no longer starts.
        assertNull(((Hears) (Object) cow).mcfriend$кого());
        assertFalse(hear.method_6264());

        class_1642 zombie = zombie(x + 6.5, 0.5);
        // The same constructor handler applied to a zombie adds no goals, as the assertion message
        // says.
        Mixed.call(zombie, "mcfriend$замечатьБорю", class_1299.field_6051, world, new CallbackInfo("<init>", false));
        assertTrue(zombie.field_6201.method_35115().isEmpty(), "no lines about zombies: they do not listen");
    }

    @Test
    void boryaHearsAMobCryOutEvenOneWithoutAVoiceOfItsOwn() throws Throwable {
        Mixed.run(MixinsTest.class, "voices");
    }

    static void voices() {
        int x = X + 120;
        TestGame.floor(x, 0, 8);
        class_3218 world = TestGame.get().world;
        BoryaEntity borya = TestGame.borya(x + 0.5, 0.5);
        class_1642 mute = zombie(x + 6.5, 0.5);
        // The zombie made by the helper gives no ambient sound here, so this handler leaves its
        // stamp at Long.MIN_VALUE.
        Mixed.call(mute, "mcfriend$подалГолос", new CallbackInfo("method_5966", false));
        assertEquals(Long.MIN_VALUE, ((Enemies.Voiced) mute).mcfriend$звучал(), "no ambient sound: nothing heard");
        // A zombie whose ambient sound is overridden to a real sound, so the handler has something
        // to stamp.
        class_1642 groaning = new class_1642() {
            @Override
            protected class_3414 method_5994() {
                return class_3417.field_15197;
            }
        };
        groaning.method_5814(x - 6.5, 64, 0.5);
        world.method_8649(groaning);
        // One tick first, so the stamp below is checked against the world time at the moment the
        // handler runs.
        TestGame.tick(1);
        long now = world.method_8510();
        Mixed.call(groaning, "mcfriend$подалГолос", new CallbackInfo("method_5966", false));
        assertEquals(now, ((Enemies.Voiced) groaning).mcfriend$звучал());
        // Removed so that only the mute zombie's cry is left for Enemies to find below.
        groaning.method_31472();

        TestGame.tick(1);
        now = world.method_8510();
        // The hurt-cry handler stamps the time even for a zombie with no ambient sound, with an
        // empty damage source.
        Mixed.call(mute, "mcfriend$крикнул", new class_1282(), new CallbackInfo("method_6013", false));
        assertEquals(now, ((Enemies.Voiced) mute).mcfriend$звучал());
        Enemies enemies = new Enemies();
        borya.field_6012 = 0;
        enemies.tick(borya);
        // Enemies.tick picked up the mute zombie's stamp as the latest moan time.
        assertEquals(now, enemies.стонВ());
        // Asked for a moan after now - 1, it gives the mute zombie's method_33571 position,
        // because its stamp is at now.
        assertEquals(mute.method_33571(), enemies.стонПосле(now - 1));
    }

    @Test
    void blocksPlacedFromABlockItemAreMarkedAsPlaced() throws Throwable {
        Mixed.run(MixinsTest.class, "placing");
    }

    static void placing() {
        int x = X + 160;
        TestGame.floor(x, 0, 4);
        class_3218 world = TestGame.get().world;
        class_3222 player = TestGame.get().player;
        class_2338 placed = new class_2338(x, 64, 0);
        class_2338 grown = new class_2338(x + 1, 64, 0);
        class_1747 item = new class_1747(class_2246.field_10340, new class_1792.class_1793());
        class_1750 context = new class_1750(new class_1838(player, class_1268.field_5808,
                new class_3965(class_243.method_24953(placed), class_2350.field_11036, placed.method_10074(), false)));
        // x >> 4 turns a block x into its chunk x; for x = 14360 that is 897, the chunk covering
        // 14352 to 14367.
        class_2818 chunk = world.method_8497(x >> 4, 0);

        // The start and end handlers of the block item's placement bracket the block change, so
        // the change between them counts as placed.
        Mixed.call(item, "mcfriend$начал", context, new CallbackInfoReturnable<>("method_7712", false));
        set(chunk, placed, class_2246.field_10340.method_9564());
        Mixed.call(item, "mcfriend$кончил", context, new CallbackInfoReturnable<>("method_7712", false));
        set(chunk, grown, class_2246.field_10340.method_9564());
        assertTrue(Placed.of(world).есть(placed));
        assertFalse(Placed.of(world).есть(grown), "a block that came by itself is not the player's");
    }

    @Test
    void boryaCountsAsAPlayerForSpawnAndDespawnDistances() throws Throwable {
        Mixed.run(MixinsTest.class, "spawnDistances");
    }

    static void spawnDistances() {
        int x = X + 200;
        TestGame.floor(x, 0, 4);
        class_3222 player = TestGame.get().player;
        // The player is 100 blocks from Borya, so any small distance below can only come from
        // Borya.
        player.method_5814(x + 100.5, 64, 0.5);
        TestGame.borya(x + 0.5, 0.5);
        TestGame.tick(1);
        double toPlayer = player.method_5649(x + 8.5, 64, 0.5);
        // The point is 8 blocks from Borya, and the static handler returns 64.0, the squared
        // distance to Borya, not to the player.
        assertEquals(64.0, (double) Mixed.callStatic(class_1948.class, "playerDistance", player, x + 8.5, 64.0, 0.5), 1e-6);
        class_1642 zombie = zombie(x + 5.5, 0.5);
        // The zombie is 5 blocks from Borya, giving 25.0 squared; the player far away is passed in
        // and ignored.
        assertEquals(25.0, (double) Mixed.call(zombie, "mcfriend$иДоБори", player, zombie), 1e-6);
        // The player's own squared distance to that point is 92 squared, 8464, so the 64 above did
        // not come from him.
        assertTrue(toPlayer > 64.0);
    }

    @Test
    void theNightIsSkippedOnlyWhenBoryaSleepsToo() throws Throwable {
        Mixed.run(MixinsTest.class, "nightSkip");
    }

    static void nightSkip() {
        class_3218 world = TestGame.get().world;
        class_3222 player = TestGame.get().player;
        List<class_3222> players = world.method_18456();
        class_5838 sleep = new class_5838();
        // The player is put to sleep at his own position, so only Borya decides the outcome.
        player.method_18403(player.method_24515());
        try {
            TestGame.borya(X + 240.5, 0.5);
            assertFalse((boolean) Mixed.call(world, "mcfriend$иБоряСпит", sleep, 100, players), "Borya is awake");
            // Copied before removal, since removing entities changes the collection being walked.
            for (class_1297 e : new ArrayList<>(world.entitiesForHost())) {
                if (e instanceof BoryaEntity) e.method_31472();
            }
            // A tick lets the removal take effect before the handler counts sleepers again.
            TestGame.tick(1);
            assertTrue((boolean) Mixed.call(world, "mcfriend$иБоряСпит", sleep, 100, players));
            // With Borya gone, waking the player makes the handler return false again.
            player.method_18400();
            assertFalse((boolean) Mixed.call(world, "mcfriend$иБоряСпит", sleep, 100, players), "the player is awake");
        } finally {
            // Wakes the player even if an assertion failed, so later tests do not find him asleep.
            player.method_18400();
        }
    }

    @Test
    void forcedWeatherOverridesTheBiomeOnlyWhileSet() throws Throwable {
        Mixed.run(MixinsTest.class, "weather");
    }

    static void weather() {
        class_1959 biome = TestGame.get().world.method_23753(new class_2338(X, 64, 0)).comp_349();
        try {
            Weather.навязано = class_1959.class_1963.field_9383;
            // Cancellable, because the handler answers by cancelling with its own value.
            CallbackInfoReturnable<Boolean> any = new CallbackInfoReturnable<>("method_48163", true);
            Mixed.call(biome, "mcfriend$естьОсадки", any);
            // With weather forced, the handler cancels and answers true whatever the biome says.
            assertTrue(any.isCancelled() && any.getReturnValue());
            CallbackInfoReturnable<class_1959.class_1963> kind = new CallbackInfoReturnable<>("method_48162", true);
            Mixed.call(biome, "mcfriend$какиеОсадки", new class_2338(X, 64, 0), kind);
            assertSame(class_1959.class_1963.field_9383, kind.getReturnValue());
            // Forcing cleared: the handler leaves the call alone, and the biome's own answer
            // stands.
            Weather.навязано = null;
            any = new CallbackInfoReturnable<>("method_48163", true);
            Mixed.call(biome, "mcfriend$естьОсадки", any);
            assertFalse(any.isCancelled());
        } finally {
            // Weather.навязано is static, so it is reset here so that no other test sees forced
            // snow.
            Weather.навязано = null;
        }
    }

    @Test
    void boryasWindowShowsParticlesAndEventsNearHimThatThePlayerIsTooFarToGet() throws Throwable {
        Mixed.run(MixinsTest.class, "window");
    }

    static void window() {
        int x = X + 300;
        TestGame.floor(x + 40, 0, 30);
        class_3218 world = TestGame.get().world;
        class_3222 player = TestGame.get().player;
        player.method_5814(x + 0.5, 64, 0.5);
        // Borya stands 40 blocks from the player.
        TestGame.borya(x + 40.5, 0.5);
        // The open request goes through client networking; the tick lets the server open the
        // window for the player.
        ClientPlayNetworking.send(new ОкноБориОткрыть());
        TestGame.tick(1);
        assertTrue(player.field_7512 instanceof ОкноБори);
        // Packets sent so far are dropped, so sent() lists only what the window forwards.
        player.field_13987.sentForHost.clear();

        // At x + 66.5 the particles are 66 blocks from the player but 26 from Borya, so the window
        // forwards them, and forwards event 1001 at the same spot after them.
        particles(world, x + 66.5, 0.5);
        Mixed.call(world, "mcfriend$событиеОкну", null, 1001, new class_2338(x + 66, 64, 0), 0, new CallbackInfo("method_8444", false));
        assertEquals(List.of(class_2675.class, class_2673.class), sent(player));
        // 20 blocks from the player, who gets these particles the normal way, so the window sends
        // nothing extra.
        particles(world, x + 20.5, 0.5);
        assertEquals(List.of(), sent(player), "the player gets these himself");
        // 40 blocks from Borya, past his range, so nothing is sent.
        particles(world, x + 80.5, 0.5);
        assertEquals(List.of(), sent(player), "too far from Borya");
        // After the player closes the menu, even the spot that was forwarded at first sends
        // nothing.
        player.method_7346();
        particles(world, x + 66.5, 0.5);
        assertEquals(List.of(), sent(player), "the window is closed");
    }

    @Test
    void particlesOutsideTheClientsWorldTakeTheirLightFromBoryasWindow() throws Throwable {
        Mixed.run(MixinsTest.class, "particleLight");
    }

    static void particleLight() {
        int x = X + 400;
        TestGame.floor(x, 0, 8);
        class_3222 player = TestGame.get().player;
        player.method_5814(x + 0.5, 64, 0.5);
        TestGame.borya(x + 3.5, 0.5);
        class_310 client = TestGame.get().client;
        try {
            // A particle in the client's world at (x + 2.5, 65, 0.5), beside Borya.
            class_703 particle = new class_703();
            particle.field_3851 = client.field_1687;
            particle.field_3874 = x + 2.5;
            particle.field_3854 = 65;
            particle.field_3871 = 0.5;
            assertNull(light(particle), "no window open");
            // The Borya screen is open on the client, but no chunk from the window has arrived
            // yet.
            client.method_1507(new BoryaMenuScreen(new ОкноБори(0, player.method_31548()), player.method_31548(),
                    class_2561.method_43470("Боря")));
            assertNull(light(particle), "nothing of his world came through the window yet");
            // The server opens the window and, after the tick, ChunkCache.ОН holds the chunk
            // around Borya.
            ClientPlayNetworking.send(new ОкноБориОткрыть());
            TestGame.tick(1);
            // The light is taken from ChunkCache.ОН at the particle's block (x + 2, 65, 0), its
            // position rounded down.
            assertEquals(class_761.method_23794(ChunkCache.ОН, new class_2338(x + 2, 65, 0)), light(particle));
        } finally {
            // Closes the client screen and the player's menu even on failure, since both persist
            // in the shared game.
            client.method_1507(null);
            player.method_7346();
        }
    }

    /** The handler at the head of the particle's getBrightness: the light it gives, null when the particle's own is used. */
    private static Integer light(class_703 particle) {
        CallbackInfoReturnable<Integer> info = new CallbackInfoReturnable<>("method_3068", true);
        Mixed.call(particle, "applyWindowLight", 1.0F, info);
        // Cancelled means the handler supplied the light; otherwise the particle's own
        // getBrightness would run.
        return info.isCancelled() ? info.getReturnValue() : null;
    }

    private static void particles(class_3218 world, double x, double z) {
        // One particle at y 64.5 with no spread and no speed; the info is not cancellable, and the
        // result depends only on what gets sent.
        Mixed.call(world, "mcfriend$частицыОкну", class_2398.field_11211, x, 64.5, z, 1, 0.0, 0.0, 0.0, 0.0,
                new CallbackInfoReturnable<Integer>("method_14199", false));
    }

    private static List<Class<?>> sent(class_3222 player) {
        List<Class<?>> kinds = new ArrayList<>();
        for (Object p : player.field_13987.sentForHost) kinds.add(p.getClass());
        // Cleared while read, so each call reports only packets sent since the last one.
        player.field_13987.sentForHost.clear();
        return kinds;
    }

    private static class_1642 zombie(double x, double z) {
        // Spawned at y 64, on the floor that TestGame.floor lays.
        class_1642 zombie = class_1299.field_6051.method_5883(TestGame.get().world);
        zombie.method_5814(x, 64, z);
        TestGame.get().world.method_8649(zombie);
        return zombie;
    }

    /** The goal looks for its target, then the mixin's handler at the end of that search. */
    private static Object find(class_1400<?> goal) {
        // The goal's own search runs first, because the handler is injected at the end of it and
        // changes its result.
        goal.method_18415();
        Mixed.call(goal, "mcfriend$иБорю", new CallbackInfo("method_18415", false));
        // field_6644 holds the target the goal ends with after both steps.
        return goal.field_6644;
    }

    /** The handler at the head of shouldContinue: its answer when it cancels, null when the goal's own runs. */
    private static Boolean keepsOn(class_1400<?> goal) {
        // Must be cancellable, or the handler could not answer in place of shouldContinue.
        CallbackInfoReturnable<Boolean> info = new CallbackInfoReturnable<>("method_6266", true);
        Mixed.call(goal, "keepNearestTarget", info);
        return info.isCancelled() ? info.getReturnValue() : null;
    }

    /** A block set in the chunk, and the handler at the return of the chunk's setBlockState with the state it replaced. */
    private static void set(class_2818 chunk, class_2338 pos, class_2680 state) {
        class_1937 world = chunk.method_12200();
        // The old state is read before the write, because the handler at the return of
        // setBlockState gets it as the return value.
        class_2680 old = world.method_8320(pos);
        world.method_8501(pos, state);
        Mixed.call(chunk, "mcfriend$сменился", pos, state, false, new CallbackInfoReturnable<>("method_12010", false, old));
    }
}
