/*
 * Logs a per-tick trace of the local player while switched on, and on switch-off prints a per-leg
 * summary and then a list of flights. tick drives everything: it prints one row, feeds track,
 * which splits the run into dry and wet legs, and detects flights from the first tick off ground
 * to the landing tick. All state is static and shared between these methods. Tracing has to be
 * turned on through set, because start resets the counters and the previous position that tick
 * depends on.
 */
package net.jalvetra.friend.client;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_746;

/**
 * Слежка за движением игрока.
 *
 * Каждый тик печатает позицию, скорость, клавиши и состояние. Полёты
 * считаются от точки отрыва до касания: длина, спуск, падение и урон.
 * Отдельно ведётся учёт кусков по суше и по воде — они выводятся разбором
 * при выключении.
 */
@Environment(EnvType.CLIENT)
public final class Tracer {

    /** Предел тиков, после которого слежка выключается сама. */
    private static final int MAX_TICKS = 20 * 60;

    /**
     * on gates tick; tick counts the logged rows since start; was is last tick's position, used
     * for per-tick deltas and as the takeoff point.
     */
    private static boolean on;
    private static int tick;
    private static class_243 was;

    /**
     * The flight in progress: left is the takeoff position (null while grounded), leftAt its tick,
     * leftJumping whether the jump key was held then, and apex the highest vertical coordinate
     * seen so far.
     */
    private static class_243 left;
    private static int leftAt;
    private static boolean leftJumping;
    private static double apex;

    /**
     * Finished flight lines, kept until stop prints them.
     */
    private static final List<String> flights = new ArrayList<>();

    /** Сколько тиков подряд новая среда держится, прежде чем разрезать. */
    private static final int STEADY = 6;

    /**
     * One stretch of dry or wet movement, opened in track and extended every tick until a
     * different medium holds steadily; airFrom minus airTo gives the air spent, and deepest gives
     * the lowest vertical coordinate reached.
     */
    @Environment(EnvType.CLIENT)
    private static final class Leg {
        private final boolean wet;
        private final int began;
        private final class_243 from;
        private int ended;
        private class_243 to;
        private double deepest;
        private boolean swam;
        private boolean dived;
        private int airFrom;
        private int airTo;

        /**
         * A new leg starts with zero length: to, ended, airTo and deepest all equal the starting
         * values, so a leg that gets no further updates reports that nothing moved.
         */
        private Leg(boolean wet, int began, class_243 from, int air) {
            this.wet = wet;
            this.began = began;
            this.from = from;
            this.to = from;
            this.ended = began;
            this.airFrom = air;
            this.airTo = air;
            this.deepest = from.field_1351;
        }
    }

    private static final List<Leg> legs = new ArrayList<>();

    /**
     * pending is the medium being counted toward a switch, and held is how many consecutive ticks
     * it has lasted.
     */
    private static boolean pending;
    private static int held;

    /** Position and air on the first tick of the pending medium. */
    private static class_243 pendingFrom;
    private static int pendingAir;

    private Tracer() {}

    public static boolean isOn() { return on; }

    public static void set(class_310 client, boolean want) {
        // Ignoring a repeated request keeps start from wiping a running trace and keeps stop from
        // printing its summary twice.
        if (want == on) return;
        on = want;
        if (on) start(client);
        else stop();
    }

    private static void start(class_310 client) {
        tick = 0;
        // With no player yet, the first delta is measured from class_243.field_1353, so the first
        // row can show a large jump.
        was = client.field_1724 == null ? class_243.field_1353 : client.field_1724.method_19538();
        left = null;
        flights.clear();
        legs.clear();
        held = 0;
        McFriend.LOGGER.info("=== СЛЕЖКА ВКЛЮЧЕНА ===");
        McFriend.LOGGER.info(" тик        x       y       z   вперёд    вверх  клавиши   состояние            погр  воздух");
    }

    private static void stop() {
        McFriend.LOGGER.info("=== СЛЕЖКА ВЫКЛЮЧЕНА, тиков {} ===", tick);
        // Legs are printed before flights, so the summary tables always appear in that order.
        legs();
        McFriend.LOGGER.info("");
        if (flights.isEmpty()) {
            McFriend.LOGGER.info("полётов не было — с земли не сходил");
        }
        for (String line : flights) McFriend.LOGGER.info(line);
    }

    private static void legs() {
        if (legs.isEmpty()) return;
        McFriend.LOGGER.info("");
        McFriend.LOGGER.info("=== РАЗБОР ПО КУСКАМ ===");
        McFriend.LOGGER.info("");
        McFriend.LOGGER.info(String.format("%-10s %-7s %-8s %-9s %-8s %-9s %-12s %s",
            "что", "тики", "вбок", "тик/блок", "вверх", "тик/блок", "глубина", "прочее"));
        for (Leg leg : legs) {
            // Ticks per block is ticks divided by distance: a 40-tick leg covering 10 blocks flat
            // prints 4.00, and if it also rose 2 blocks it prints +2.00 and 20.00.
            int ticks = leg.ended - leg.began;
            double flat = Math.sqrt((leg.to.field_1352 - leg.from.field_1352) * (leg.to.field_1352 - leg.from.field_1352)
                + (leg.to.field_1350 - leg.from.field_1350) * (leg.to.field_1350 - leg.from.field_1350));
            double lift = leg.to.field_1351 - leg.from.field_1351;
            // Legs shorter than 3 ticks, or that moved less than 0.5 both sideways and vertically,
            // are dropped; the same 0.5 floor stops the per-block ratios from dividing by near
            // zero, and those columns print a dash instead.
            if (ticks < 3 || (flat < 0.5 && Math.abs(lift) < 0.5)) continue;
            // Air spent is airFrom minus airTo, so it goes negative if air was regained during the
            // leg.
            String extra = leg.wet
                ? String.format("%s, воздуха ушло %d",
                    leg.swam ? "режим плавания ВКЛЮЧАЛСЯ" : "плыл поверху",
                    leg.airFrom - leg.airTo)
                : "";
            McFriend.LOGGER.info(String.format("%-10s %-7d %-8s %-9s %-8s %-9s %-12s %s",
                leg.wet ? "ВПЛАВЬ" : "по суше",
                ticks,
                String.format("%.2f", flat),
                flat >= 0.5 ? String.format("%.2f", ticks / flat) : "—",
                String.format("%+.2f", lift),
                Math.abs(lift) >= 0.5 ? String.format("%.2f", ticks / Math.abs(lift)) : "—",
                leg.wet ? String.format("до %.2f", leg.deepest) : "",
                extra));
        }
    }

    public static void tick(class_310 client) {
        if (!on) return;
        class_746 player = client.field_1724;
        if (player == null) return;

        // The limit is checked before logging, so at most 1200 rows (ticks 0 to 1199) are printed;
        // this path sets on directly instead of going through set, with the same effect.
        if (tick >= MAX_TICKS) {
            McFriend.LOGGER.info("(предел {} тиков — выключаю сама)", MAX_TICKS);
            on = false;
            stop();
            return;
        }

        class_243 now = player.method_19538();
        double dx = now.field_1352 - was.field_1352;
        double dy = now.field_1351 - was.field_1351;
        double dz = now.field_1350 - was.field_1350;
        // flat is the horizontal distance since the last tick and dy the vertical change; both are
        // measured from was, which is only updated at the end of this method.
        double flat = Math.sqrt(dx * dx + dz * dz);

        boolean ground = player.method_24828();
        boolean wet = player.method_5799();
        boolean under = player.method_5869();
        boolean swims = player.method_5681();
        boolean sprint = player.method_5624();
        boolean jumpKey = client.field_1690.field_1903.method_1434();
        double deep = player.method_5861(class_3486.field_15517);
        int air = player.method_5669();

        McFriend.LOGGER.info("{}  {} {} {}  {} {}  {}  {}  {} {}",
            String.format("%4d", tick),
            String.format("%7.2f", now.field_1352),
            String.format("%7.2f", now.field_1351),
            String.format("%7.2f", now.field_1350),
            String.format("%7.4f", flat),
            String.format("%8.4f", dy),
            keys(client, sprint),
            String.format("%-20s", state(ground, wet, under, swims)),
            String.format("%5.2f", deep),
            String.format("%4d", air));

        // track runs before the flight check with the same tick value, so legs and flights share
        // one tick numbering.
        track(now, wet, deep, swims, under, air);

        // Takeoff is dated to the previous tick's position, the last one known to be on ground;
        // apex starts from that height, so a flight that only descends has an apex equal to the
        // takeoff height.
        if (left == null && !ground) {
            left = was;
            leftAt = tick;
            leftJumping = jumpKey;
            apex = was.field_1351;
        }
        if (left != null) {
            apex = Math.max(apex, now.field_1351);
        }
        // Takeoff needs not-ground and landing needs ground, so both cannot happen in the same
        // tick, and every recorded flight lasts at least one tick.
        if (left != null && ground) {
            // step is the net drop from takeoff and fell is the drop from the highest point;
            // damage counts each started block beyond 3, so a fall of 4.6 reports ceil(1.6) = 2
            // and a fall of exactly 3.0 reports 0.
            double step = left.field_1351 - now.field_1351;
            double fell = apex - now.field_1351;
            double went = Math.sqrt((now.field_1352 - left.field_1352) * (now.field_1352 - left.field_1352)
                + (now.field_1350 - left.field_1350) * (now.field_1350 - left.field_1350));
            flights.add(String.format(
                "ПОЛЁТ %d: %d тиков, вперёд %.2f, спустился на %.2f, падал %.2f (урон %d), отрыв %s",
                flights.size() + 1,
                tick - leftAt,
                went,
                step,
                fell,
                fell > 3.0 ? (int) Math.ceil(fell - 3.0) : 0,
                leftJumping ? "С ПРЫЖКОМ" : "без прыжка"));
            left = null;
        }

        // was is updated only after all comparisons, which keeps both the deltas and the takeoff
        // point one tick behind now.
        was = now;
        tick++;
    }

    /**
     * Сухое с водяным не мешается — куски по суше и по воде считаются
     * отдельно. Новая среда принимается только если держится несколько
     * тиков подряд.
     */
    private static void track(class_243 now, boolean wet, double deep, boolean swims, boolean under, int air) {
        // The first call opens a leg in the current medium. After that, a medium different from
        // the last leg's must persist STEADY ticks in a row before a new leg opens, and any tick
        // back in the old medium resets the count. Until the split happens, the old leg keeps
        // absorbing the position, air and depth of those ticks.
        Leg last = legs.isEmpty() ? null : legs.get(legs.size() - 1);
        if (last == null) {
            last = new Leg(wet, tick, now, air);
            legs.add(last);
            pending = wet;
            held = 0;
        } else if (wet != last.wet) {
            if (wet == pending) {
                held++;
            } else {
                pending = wet;
                held = 1;
                pendingFrom = now;
                pendingAir = air;
            }
            if (held >= STEADY) {
                // начало кусочка — там, где среда сменилась, а не где окрепла
                last = new Leg(wet, tick - STEADY + 1, pendingFrom, pendingAir);
                legs.add(last);
                held = 0;
            }
        } else {
            pending = wet;
            held = 0;
        }
        last.ended = tick;
        last.to = now;
        last.airTo = air;
        // deepest tracks the lowest vertical coordinate, not a depth below a surface; swam and
        // dived stay true once set.
        last.deepest = Math.min(last.deepest, now.field_1351);
        last.swam |= swims;
        last.dived |= under;
    }

    /**
     * Every slot has a fixed width so that rows stay aligned: W, A, S, D in fixed order, then ^
     * for the key also read as jumpKey, v for field_1832, and » when sprinting is reported.
     */
    private static String keys(class_310 client, boolean sprint) {
        return (client.field_1690.field_1894.method_1434() ? "W" : "-")
            + (client.field_1690.field_1913.method_1434() ? "A" : "-")
            + (client.field_1690.field_1881.method_1434() ? "S" : "-")
            + (client.field_1690.field_1849.method_1434() ? "D" : "-")
            + (client.field_1690.field_1903.method_1434() ? " ^" : "  ")
            + (client.field_1690.field_1832.method_1434() ? "v" : " ")
            + (sprint ? "»" : " ");
    }

    /**
     * Each flag adds a fixed-width piece or the same number of blanks, except the last one, and
     * tick pads the result to 20 characters.
     */
    private static String state(boolean ground, boolean wet, boolean under, boolean swims) {
        StringBuilder out = new StringBuilder();
        out.append(ground ? "земля" : "     ");
        out.append(wet ? " вода" : "     ");
        out.append(under ? " С ГОЛОВОЙ" : "          ");
        out.append(swims ? " ПЛЫВЁТ" : "");
        return out.toString();
    }
}
