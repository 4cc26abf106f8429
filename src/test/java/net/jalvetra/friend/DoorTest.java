/*
 * Two world tests of Borya's doors, both built around (28000, 0). In the first, he stands in a
 * flooded column with low air: the test ticks until a door appears at his feet, then checks the
 * log line, both door halves and that his air rose. In the second, a wall is built with a door in
 * it and Router is asked for a route across, once with an oak door and once with an iron one. Each
 * test removes what it placed.
 */
package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.WalkerEntity;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.move.Router;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import org.junit.jupiter.api.Test;

/** Doors: the walker's air pocket under water (an open oak door he places round himself) and his routes through shut doors. World area around (28000, 0). */
class DoorTest {
    /**
     * Base of this test area; the route test works 40 blocks further along z so the two scenes do
     * not overlap.
     */
    static final int X = 28000, Z = 0;

    /** Deep under water at the bottom with little air left he places an open door round himself and breathes in it. */
    @Test
    void lowOnAirAtTheBottomHeBreathesInADoorBubble() {
        class_3218 w = TestGame.get().world;
        TestGame.floor(X, Z, 8);
        // The player stands outside the flooded column, which spans x from X - 3 to X + 3.
        TestGame.get().player.method_5814(X + 6.5, 64, Z + 0.5);
        BoryaEntity b = TestGame.borya(X + 0.5, Z + 0.5);
        // Borya's own block at y 64, where the door is expected to appear.
        class_2338 at = new class_2338(X, 64, Z);
        try {
            // Fills a 7 by 7 column nine blocks high (y 64 to 72) with water, so he is at the
            // bottom with water above him.
            for (int x = X - 3; x <= X + 3; x++)
                for (int z = Z - 3; z <= Z + 3; z++)
                    for (int y = 64; y <= 72; y++) w.method_8501(new class_2338(x, y, z), class_2246.field_10382.method_9564());
            // Sets his air to 60, which is the low air that should make him build the bubble.
            b.method_5855(60);
            // A one-element array, because the lambda cannot assign a local; it holds his air at
            // the moment the door appears.
            int[] было = new int[1];
            String log = StartJobsTest.лог(() -> {
                // Waits up to 60 ticks for a door block at his feet, then gives him 10 more ticks
                // to breathe in it.
                TestGame.tickUntil(60, () -> w.method_8320(at).method_26204() instanceof class_2323);
                было[0] = b.method_5669();
                TestGame.tick(10);
            });
            assertTrue(log.contains(" — дверь-пузырь в "), log);
            assertTrue(w.method_8320(at).method_27852(class_2246.field_10149) && w.method_8320(at.method_10084()).method_27852(class_2246.field_10149), "no door stands there");
            assertTrue(b.method_5669() > было[0], "his air did not go up: " + было[0] + " -> " + b.method_5669());
        } finally {
            b.method_31472();
            TestGame.get().player.method_5814(0.5, 64, 0.5);
            for (int x = X - 3; x <= X + 3; x++)
                for (int z = Z - 3; z <= Z + 3; z++)
                    for (int y = 64; y <= 72; y++) w.method_8501(new class_2338(x, y, z), class_2246.field_10124.method_9564());
        }
    }

    /** A route through a wall takes its shut oak door, which opens by hand, and goes round an iron one. */
    @Test
    void aRouteGoesThroughAShutOakDoorButNotAnIronOne() {
        class_3218 w = TestGame.get().world;
        int z0 = Z + 40;
        TestGame.floor(X, z0, 14);
        class_2338 door = new class_2338(X, 64, z0);
        // The same scene is built twice, with the oak door first and the iron one second.
        for (class_2248 block : new class_2248[] { class_2246.field_10149, class_2246.field_9973 }) {
            // A wall along x = X, 17 blocks long and three high, is rebuilt on each pass, which
            // also replaces the previous door's two halves.
            for (int z = z0 - 8; z <= z0 + 8; z++)
                for (int y = 64; y <= 66; y++) w.method_8501(new class_2338(X, y, z), class_2246.field_10340.method_9564());
            w.method_8501(door, block.method_9564());
            // The block above gets the door's state with its half property set, so the two blocks
            // form one door.
            w.method_8501(door.method_10084(), block.method_9564().method_11657(class_2323.field_10946, class_2756.field_12609));
            // From 3 blocks on one side to 3 blocks on the other; the wall ends 8 blocks from the
            // door, so a detour round it exists.
            Route route = Router.find(w, new class_2338(X - 3, 64, z0), new class_2338(X + 3, 64, z0), WalkerEntity.defaultBody().jumping());
            assertTrue(route.reached(), route.why());
            // The oak route must step on the door block, and the iron route must avoid it.
            assertEquals(block == class_2246.field_10149, route.positions().contains(door), block + ": " + route.positions());
        }
        for (int z = z0 - 8; z <= z0 + 8; z++)
            for (int y = 64; y <= 66; y++) w.method_8501(new class_2338(X, y, z), class_2246.field_10124.method_9564());
    }
}
