/*
 * Watches the first WalkerEntity found in the client world and, each tick, compares its horizontal
 * step with the mean of up to the last 10 steps. Steps below 0.45 or above 1.8 times that mean are
 * logged and counted. Once 60 seconds of wall time have passed since the window began, the count
 * is reported if it is non-zero, and then reset. Losing the world or the walker clears previous,
 * so the next sighting only sets a baseline and measures no step.
 */
package net.jalvetra.friend.client;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.WalkerEntity;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Наблюдатель за дрожанием Воркера на клиенте.
 *
 * Сравнивает горизонтальный шаг за тик со средним за последние тики:
 * заметные заминки и рывки пишет в лог, раз в минуту — сводку.
 */
@Environment(EnvType.CLIENT)
public final class WalkerWatch {

    /** Шаг меньше этой доли среднего — заминка. */
    private static final double STALL = 0.45;
    /** Шаг больше этой доли среднего — рывок вдогонку. */
    private static final double LEAP = 1.8;
    /** ниже этой средней считаем, что стоит — нечего сравнивать */
    private static final double MOVING = 0.02;

    /**
     * recent is a ring buffer: at is the next slot to overwrite, and filled is how many slots hold
     * real steps, up to MEMORY.
     */
    private static final int MEMORY = 10;
    private static final double[] recent = new double[MEMORY];
    private static class_243 previous;
    private static int filled;
    private static int at;
    private static int hiccups;
    private static long windowBegan;

    private WalkerWatch() {}

    /**
     * Один тик наблюдения: ищет Воркера в мире и мерит его шаг.
     */
    public static void tick(class_310 client) {
        if (client.field_1687 == null) {
            previous = null;
            return;
        }
        WalkerEntity walker = null;
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity instanceof WalkerEntity found) {
                walker = found;
                break;
            }
        }
        if (walker == null) {
            previous = null;
            return;
        }

        class_243 now = walker.method_19538();
        // The first tick after a reset only records the position and starts the one-minute window.
        if (previous == null) {
            previous = now;
            windowBegan = System.nanoTime();
            return;
        }
        double step = Math.sqrt((now.field_1352 - previous.field_1352) * (now.field_1352 - previous.field_1352)
            + (now.field_1350 - previous.field_1350) * (now.field_1350 - previous.field_1350));
        previous = now;

        double sum = 0.0;
        for (int i = 0; i < filled; i++) sum += recent[i];
        // The average is taken before the current step is stored, so a step is never compared with
        // itself.
        double average = filled == 0 ? 0.0 : sum / filled;

        // Zero steps are not judged, and nothing is judged while the average is 0.02 or less; with
        // an average of 0.20, a step under 0.09 counts as a stall and one over 0.36 as a leap.
        if (average > MOVING && step > 0.0) {
            if (step < average * STALL) {
                hiccups++;
                McFriend.LOGGER.warn("У КЛИЕНТА ЗАМИНКА: шаг {} при обычных {}",
                    String.format("%.4f", step), String.format("%.4f", average));
            } else if (step > average * LEAP) {
                hiccups++;
                McFriend.LOGGER.warn("У КЛИЕНТА РЫВОК ВДОГОНКУ: шаг {} при обычных {}",
                    String.format("%.4f", step), String.format("%.4f", average));
            }
        }

        recent[at] = step;
        at = (at + 1) % MEMORY;
        // Once the buffer is full, the oldest step is overwritten, so the average covers only the
        // last 10 measured steps.
        filled = Math.min(filled + 1, MEMORY);

        long now_ns = System.nanoTime();
        // The window runs on System.nanoTime differences, so it follows elapsed time rather than
        // tick count; stalls and leaps go into the same total.
        if (now_ns - windowBegan >= 60_000_000_000L) {
            if (hiccups > 0) {
                McFriend.LOGGER.warn("ЗА МИНУТУ у клиента: рывков {}", hiccups);
            }
            windowBegan = now_ns;
            hiccups = 0;
        }
    }
}
