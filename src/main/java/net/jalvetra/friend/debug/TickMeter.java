/*
 * Times each server tick and separates the time spent in path searches from the rest of the tick.
 * begin() stamps the start of the tick. searched() adds up the time of each search and marks when
 * it finished. end() keeps a smoothed estimate of how long the tick runs after its last search,
 * logs a warning for a long tick, and clears the search totals. spare() uses that estimate to
 * report how much of a 25 ms allowance is still free.
 */
package net.jalvetra.friend.debug;

import net.jalvetra.friend.McFriend;
import net.minecraft.server.MinecraftServer;

public final class TickMeter {

    private static final double BUDGET_MS = 50.0;

    private static final double LOUD_MS = 25.0;

    private static final double CEILING_MS = 25.0;

    // Smoothed time the tick still needs after the last path search.
    private static double afterMs = 5.0;

    /**
     * This is the smoothing weight for afterMs. With afterMs at 5 and 15 ms left after the search,
     * the new value is 5 + (15 − 5) × 0.1 = 6.
     */
    private static final double ПАМЯТЬ = 0.1;

    private static long searchEnded = 0L;

    private static double perehvacheno = 0.0;
    private static int poiskov = 0;

    private TickMeter() {}

    public static void searched(double ms) {
        perehvacheno += ms;
        poiskov++;
        searchEnded = System.nanoTime();
    }

    public static double spent() {
        return (System.nanoTime() - began) / 1_000_000.0;
    }

    /**
     * With 10 ms spent and afterMs at 5, this returns 10. The result goes negative once the tick
     * is past its allowance.
     */
    public static double spare() {
        return 25.0 - spent() - afterMs;
    }

    private static long began;

    public static void begin(MinecraftServer server) { began = System.nanoTime(); }

    public static void end(MinecraftServer server) {
        long now = System.nanoTime();
        double total = (now - began) / 1_000_000.0;

        // The estimate only changes on ticks where a search finished after this tick began,
        // because searchEnded itself is never reset.
        if (poiskov > 0 && searchEnded > began) {
            double rest = (now - searchEnded) / 1_000_000.0;
            afterMs += (rest - afterMs) * ПАМЯТЬ;
        }

        double essential = total - perehvacheno;

        if (total >= BUDGET_MS || essential >= CEILING_MS) {
            McFriend.LOGGER.warn("ТИК РАСТЯНУЛСЯ: {} мс (норма {}) | поиск пути {} мс за {} раз | виноват {}",
                    String.format("%.1f", total), String.format("%.0f", BUDGET_MS),
                    String.format("%.1f", perehvacheno), poiskov,
                    essential >= CEILING_MS ? "НЕ МЫ — игра" : "мы, и это перебор");
        }

        // Search totals are cleared here so the next tick's sum starts from zero.
        perehvacheno = 0.0;
        poiskov = 0;
    }
}
