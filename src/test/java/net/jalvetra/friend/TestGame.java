package net.jalvetra.friend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import host.Start;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ModEntities;
import net.minecraft.class_2246;
import net.minecraft.class_2338;

/**
 * Test helper: the game started once per test run the way the start does it (the mod loaded from
 * fabric.mod.json, one world, one operator player, the client beside the server), with a flat stone
 * floor at y = 63.
 */
public final class TestGame {
    private static Start.Game game;

    private TestGame() { }

    /** The shared running game; the mod's listeners are registered once per process, as in the game. */
    public static synchronized Start.Game get() {
        if (game == null) {
            try {
                game = Start.boot();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            for (int x = -48; x <= 48; x++)
                for (int z = -48; z <= 48; z++)
                    game.world.method_8501(new class_2338(x, 63, z), class_2246.field_10340.method_9564());
            game.player.method_5814(0.5, 64, 0.5);
        }
        return game;
    }

    /** Runs a command line as the player and returns what it printed. */
    public static String run(String line) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            get().run(line);
        } finally {
            System.setOut(old);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Ticks the game n times: each time the server, then the client. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) get().tick();
    }

    /** Ticks until the condition holds, at most n ticks; whether it held. */
    public static boolean tickUntil(int n, java.util.function.BooleanSupplier until) {
        for (int i = 0; i < n && !until.getAsBoolean(); i++) tick(1);
        return until.getAsBoolean();
    }

    /** The name of the task Borya is doing now, or null. */
    public static String task(BoryaEntity b) {
        return b.tasks().current() == null ? null : b.tasks().current().name();
    }

    /** A flat stone floor at y = 63 of radius r around (cx, cz), air above it cleared. */
    public static void floor(int cx, int cz, int r) {
        for (int x = cx - r; x <= cx + r; x++)
            for (int z = cz - r; z <= cz + r; z++)
                get().world.method_8501(new class_2338(x, 63, z), class_2246.field_10340.method_9564());
    }

    /** A Borya standing on the floor at (x, z), added to the world. */
    public static BoryaEntity borya(double x, double z) {
        BoryaEntity b = ModEntities.BORYA.method_5883(get().world);
        b.method_5814(x, 64, z);
        get().world.method_8649(b);
        return b;
    }
}
