/*
 * Measures the gap between successive calls to frame(WorldRenderContext) with System.nanoTime and
 * logs every gap of LOUD_MS or more, adding an extra phrase at AWFUL_MS. All state lives in static
 * fields, so one shared counter serves every caller. Stalls and the worst gap build up inside a
 * sixty-second window, which is summarised and cleared once it runs out.
 */
package net.jalvetra.friend.client;

import net.jalvetra.friend.McFriend;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;

/**
 * Пишет в лог кадры, которые шли дольше LOUD_MS, и раз в минуту —
 * сводку: сколько было застреваний и какое самое долгое.
 */
@Environment(EnvType.CLIENT)
public final class FrameMeter {

    /** С этой длины кадр считается застрявшим. */
    private static final double LOUD_MS = 40;
    private static final double AWFUL_MS = 100;

    private static final long WINDOW_NS = 60_000_000_000L;
    private static long previous;
    private static long windowBegan;
    private static int stalls;
    private static double worst;

    private FrameMeter() {}

    public static void frame(WorldRenderContext context) {
        long now = System.nanoTime();
        // A gap over one second restarts the window but leaves stalls and worst as they were, so
        // stalls seen before the pause still count toward the next summary.
        if (previous == 0 || now - previous > 1_000_000_000L) {
            // первый кадр или пауза дольше секунды не считается
            previous = now;
            windowBegan = now;
            return;
        }

        // Example: a gap of 45,000,000 ns gives 45.0 ms, which passes LOUD_MS (40) and is logged
        // as "45".
        double ms = (now - previous) / 1_000_000.0;
        previous = now;

        if (ms >= LOUD_MS) {
            stalls++;
            worst = Math.max(worst, ms);
            McFriend.LOGGER.warn("КАДР ЗАСТРЯЛ: {} мс{}", String.format("%.0f", ms),
                    ms >= AWFUL_MS ? " — это уже видно невооружённым глазом" : "");
        }

        // The summary is checked only on counted frames, so it can come later than sixty seconds;
        // it is logged only when stalls is above zero.
        if (now - windowBegan >= WINDOW_NS) {
            if (stalls > 0) {
                McFriend.LOGGER.warn("ЗА МИНУТУ: застреваний {}, самое долгое {} мс",
                        stalls, String.format("%.0f", worst));
            }
            windowBegan = now;
            stalls = 0;
            worst = 0;
        }
    }
}
