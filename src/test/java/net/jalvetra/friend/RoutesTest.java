package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.entity.WalkerEntity;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.move.Heat;
import net.jalvetra.friend.move.Move;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.move.Router;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Routes over the stone floor (move.Router, the walker mob) and near fire and lava
 * (move.Heat keeps a planned route the distance the callers ask for). World area around (10000, -30).
 */
class RoutesTest {
    private static final int X = 10000, Z = -30;

    private final class_3218 world = TestGame.get().world;

    @AfterEach
    void clear() {
        for (WalkerEntity w : world.method_18467(WalkerEntity.class, new class_238(X - 300, -64, Z - 300, X + 300, 320, Z + 300)))
            w.method_31472();
    }

    private void put(int x, int y, int z, class_2248 block) {
        world.method_8501(new class_2338(x, y, z), block.method_9564());
    }

    /**
     * The callers of Heat count a cell nearer than three steps to fire as "fire nearby": the walker
     * flees from there (WalkerEntity.instinct), Teleport never lands there and Router's toll makes a
     * step there cost hundreds of steps. A route on a straight line past lava or fire goes round it
     * at three cells or more.
     */
    @Test
    void routePastLavaOrFireKeepsThreeCellsAway() {
        TestGame.floor(X, Z, 14);
        put(X, 63, Z - 6, class_2246.field_10164);  // a lava pool in the floor on the first line
        put(X, 64, Z + 6, class_2246.field_10036);  // a fire on the floor on the second line
        Heat heat = Heat.of(world);
        assertEquals(1, heat.body(new class_2338(X, 64, Z - 6)), "just above the lava");
        assertEquals(0, heat.body(new class_2338(X, 64, Z + 6)), "in the fire");

        for (int z : new int[] { Z - 6, Z + 6 }) {
            Route route = Router.find(world, new class_2338(X - 8, 64, z), new class_2338(X + 8, 64, z),
                    WalkerEntity.defaultBody().jumping());
            assertTrue(route.reached(), route.why());
            for (class_2338 cell : route.positions())
                assertTrue(heat.body(cell) >= 3, () -> cell.method_23854() + " is " + heat.body(cell) + " from the heat");
        }
        put(X, 63, Z - 6, class_2246.field_10340);
        put(X, 64, Z + 6, class_2246.field_10124);
    }

    /** Heat spreads only through open cells: behind a wall the fire is not felt, beside it it is. */
    @Test
    void heatDoesNotPassThroughWalls() {
        TestGame.floor(X, Z, 14);
        for (int z = Z - 3; z <= Z + 3; z++)
            for (int y = 64; y <= 70; y++) put(X + 1, y, z, class_2246.field_10340);
        put(X, 64, Z, class_2246.field_10036);
        Heat heat = Heat.of(world);
        assertEquals(2, heat.at(new class_2338(X - 2, 64, Z)));
        // Past the wall the nearest way round is over its top (y 71) or round its ends (z ± 4).
        assertEquals(Heat.ДАЛЬ, heat.at(new class_2338(X + 2, 64, Z)));
        for (int z = Z - 3; z <= Z + 3; z++)
            for (int y = 64; y <= 70; y++) put(X + 1, y, z, class_2246.field_10124);
        put(X, 64, Z, class_2246.field_10124);
    }

    private WalkerEntity walker(double x, double z) {
        WalkerEntity w = ModEntities.WALKER.method_5883(world);
        w.method_5814(x, 64, z);
        world.method_8649(w);
        return w;
    }

    /** Ticks the server until the condition holds (the route search runs on its own thread). */
    private static boolean tickUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            TestGame.tick(1);
            Thread.sleep(1);
        }
        return done.getAsBoolean();
    }

    /** A walker spawned on the floor and sent off plans a route and walks it to the goal. */
    @Test
    void walkerFollowsPlannedRouteOverTheFloor() throws InterruptedException {
        TestGame.floor(X, Z, 14);
        WalkerEntity walker = walker(X - 7.5, Z + 0.5);
        class_2338 goal = new class_2338(X + 8, 64, Z + 3);
        assertTrue(walker.sendTo(goal));
        assertTrue(tickUntil(() -> walker.getRoute().size() > 0), "a route is planned");
        assertTrue(walker.getRoute().reached());
        assertEquals(goal, walker.getRoute().target(walker.getRoute().size() - 1));
        assertTrue(tickUntil(() -> walker.method_24515().equals(goal)), () -> "at " + walker.method_19538());
    }

    /**
     * With "lay": true: a gap one block wide across the whole floor, bedrock above it so that
     * it can't be jumped (nothing jumps or falls on the stand-ins), cobblestone in the walker's
     * hand. The route bridges the gap: the walker lays one cobblestone into it, from its stack,
     * and crosses on it to the goal.
     */
    @Test
    void walkerWithLayBridgesAOneBlockGap() throws InterruptedException {
        TestGame.floor(X, Z, 14);
        for (int z = Z - 14; z <= Z + 14; z++) {
            put(X, 63, z, class_2246.field_10124);
            for (int x = X - 1; x <= X + 1; x++) put(x, 66, z, class_2246.field_9987);
        }
        boolean lay = Settings.get().lay;
        Settings.get().lay = true;
        try {
            WalkerEntity walker = walker(X - 4.5, Z + 0.5);
            walker.method_6122(class_1268.field_5808, new class_1799(class_1802.field_20412, 8));
            class_2338 goal = new class_2338(X + 4, 64, Z);
            assertTrue(walker.sendTo(goal));
            assertTrue(tickUntil(() -> walker.getRoute().size() > 0), "a route is planned");
            assertTrue(walker.getRoute().moves().stream().anyMatch(m -> m.kind() == Move.Kind.BRIDGE), () -> walker.getRoute().moves().toString());
            assertTrue(tickUntil(() -> walker.method_24515().equals(goal)), () -> "at " + walker.method_19538());
            assertTrue(world.method_8320(new class_2338(X, 63, Z)).method_27852(class_2246.field_10445), "a cobblestone in the gap");
            assertEquals(7, walker.method_6047().method_7947(), "taken from its stack");
        } finally {
            Settings.get().lay = lay;
            TestGame.floor(X, Z, 14);
            for (int z = Z - 14; z <= Z + 14; z++)
                for (int x = X - 1; x <= X + 1; x++) put(x, 66, z, class_2246.field_10124);
        }
    }

    /** A walker left standing next to a fire walks off to where the fire is not felt. */
    @Test
    void walkerStandingByFireWalksAway() throws InterruptedException {
        TestGame.floor(X, Z, 14);
        put(X, 64, Z, class_2246.field_10036);
        try {
            WalkerEntity walker = walker(X + 1.5, Z + 0.5);
            Heat heat = Heat.of(world);
            assertTrue(tickUntil(() -> walker.fleeing()), "it takes flight");
            assertTrue(tickUntil(() -> !walker.fleeing()), "the flight ends");
            assertTrue(heat.body(walker.method_24515()) >= 5, () -> "at " + walker.method_19538());
        } finally {
            put(X, 64, Z, class_2246.field_10124);
        }
    }

    /** An order given while the walker flees from a fire is taken: it walks to the new goal. */
    @Test
    void orderGivenWhileFleeingIsWalked() throws InterruptedException {
        TestGame.floor(X, Z, 14);
        put(X, 64, Z, class_2246.field_10036);
        try {
            WalkerEntity walker = walker(X + 1.5, Z + 0.5);
            assertTrue(tickUntil(() -> walker.fleeing()), "it takes flight");
            class_2338 goal = new class_2338(X - 8, 64, Z - 8);
            walker.sendTo(goal, TestGame.get().player);
            assertTrue(tickUntil(() -> walker.method_24515().equals(goal)), () -> "at " + walker.method_19538());
        } finally {
            put(X, 64, Z, class_2246.field_10124);
        }
    }

    /** A right click hands the walker the player's item and takes back what it held. */
    @Test
    void rightClickSwapsTheWalkersItem() {
        TestGame.floor(X, Z, 14);
        WalkerEntity walker = walker(X + 0.5, Z + 0.5);
        class_3222 player = TestGame.get().player;
        player.method_5814(X + 2.5, 64, Z + 0.5);
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8403, 3));
        assertEquals(class_1269.field_5812, walker.interactForHost(player, class_1268.field_5808));
        assertEquals(class_1802.field_8403, walker.method_6047().method_7909());
        assertEquals(1, walker.method_6047().method_7947(), "it takes one");
        assertEquals(2, player.method_6047().method_7947());
        // With an empty hand the player gets the walker's item back.
        player.method_6122(class_1268.field_5808, class_1799.field_8037);
        int had = player.method_31548().method_18861(class_1802.field_8403);
        walker.interactForHost(player, class_1268.field_5808);
        assertTrue(walker.method_6047().method_7960());
        assertEquals(had + 1, player.method_31548().method_18861(class_1802.field_8403));
    }
}
