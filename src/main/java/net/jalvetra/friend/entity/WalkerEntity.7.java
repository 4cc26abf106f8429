/*
 * Keeps a mob following a planned route one move at a time. drive takes the move at step and,
 * depending on its kind and whether the body is in water, lava, on a ladder or in the air, it
 * swims up, sinks, climbs a rung, steers its landing or steers toward the target's centre at a
 * speed chosen by approach. Water depth and flow are read from the fluid cells around the body,
 * and ceiling and duck keep its head under low roofs while swimming. route, step and stuck are
 * shared by every driving method. stuck counts the ticks spent on one move, and after 40 the move
 * is reported by jammed and the walk carries on. A static per-UUID rule table can hold the mob
 * standing on a move's start cell instead.
 */
package net.jalvetra.friend.entity;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.move.Move;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.move.Terrain;
import net.minecraft.class_1314;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3610;
import net.minecraft.class_5134;

/**
 * A mob that walks a block path.
 */
public class WalkerEntity extends class_1314 {
    /** The route it is following. Empty means it is going nowhere. */
    private Route route = Route.NONE;

    /** Which move of the route it is on. */
    private int step;

    /** How many ticks the current move has been driven without finishing. */
    private int stuck;

    /** The last tick it was driven. */
    private int ногиВелиТик = Integer.MIN_VALUE;

    /** The text its log lines are prefixed with. */
    private String ярлык = "";

    /**
     * How deep the water is beneath it, in blocks.
     *
     * <p>Zero when there is no water in the column its body takes up.
     */
    double водаУНог() {
        // Only the single column under the body's centre is scanned, from the box's lowest cell to
        // its highest, and top keeps the highest water surface found, as the cell's y plus the
        // fluid's height in that cell.
        class_238 box = method_5829();
        int x = class_3532.method_15357(method_23317());
        int z = class_3532.method_15357(method_23321());
        class_2338.class_2339 p = new class_2338.class_2339();
        double top = Double.NEGATIVE_INFINITY;
        int bottom = class_3532.method_15357(box.field_1322);
        for (int y = bottom; y <= class_3532.method_15357(box.field_1325); y++) {
            p.method_10103(x, y, z);
            class_3610 f = method_37908().method_8316(p);
            if (f.method_15767(class_3486.field_15517)) {
                top = Math.max(top, y + (double) f.method_15763(method_37908(), p));
            }
        }
        // No water cell in the body's span gives a depth of zero, so callers never see the
        // negative-infinity starting value.
        if (top == Double.NEGATIVE_INFINITY) return 0;
        // Measure from the water's top down to the first cell below the feet that holds no water;
        // two blocks at most.
        for (int y = bottom; y >= bottom - 2; y--) {
            p.method_10103(x, y, z);
            if (!method_37908().method_8316(p).method_15767(class_3486.field_15517)) {
                // When the cell at the feet itself holds no water, the depth is only what rises
                // above that cell's top, floored at zero. Otherwise it is measured from the dry
                // cell's top. Example: bottom 64, top 65.8, cell 64 wet and cell 63 dry gives 65.8
                // - 64 = 1.8.
                return y == bottom ? Math.max(0, top - (bottom + 1d)) : top - (y + 1d);
            }
        }
        // Three wet cells in a row from the feet down cap the depth at 2 rather than scanning
        // further.
        return 2;
    }

    /**
     * The push of the water flowing around its body.
     *
     * <p>The flow of every water cell touching it is averaged, shallow cells counting for less,
     * and the direction is scaled to 0.014 a tick.
     */
    class_243 толчокТечения() {
        class_238 box = method_5829().method_1011(0.001);
        class_243 p0 = class_243.field_1353;
        int cells = 0;
        double depth = 0;
        class_2338.class_2339 c = new class_2338.class_2339();
        for (int x = class_3532.method_15357(box.field_1323); x < class_3532.method_15384(box.field_1320); x++)
            for (int y = class_3532.method_15357(box.field_1322); y < class_3532.method_15384(box.field_1325); y++)
                for (int z = class_3532.method_15357(box.field_1321); z < class_3532.method_15384(box.field_1324); z++) {
                    c.method_10103(x, y, z);
                    class_3610 f = method_37908().method_8316(c);
                    if (!f.method_15767(class_3486.field_15517)) continue;
                    double top = y + f.method_15763(method_37908(), c);
                    // Water whose surface lies below the body's lowest point does not touch it and
                    // is skipped.
                    if (top < box.field_1322) continue;
                    depth = Math.max(top - box.field_1322, depth);
                    class_243 flow = f.method_15758(method_37908(), c);
                    // depth is the deepest reach seen so far, not this cell's own, so once any
                    // cell reaches 0.4 every later cell adds its flow in full. Before that, a
                    // cell's flow is scaled by that depth: 0.2 deep adds a fifth.
                    p0 = p0.method_1019(depth < 0.4 ? flow.method_1021(depth) : flow);
                    cells++;
                }
        // No wet cells, or flows that cancel out to a zero vector, give no push, so a zero length
        // is never normalised.
        if (cells == 0 || p0.method_1033() <= 0) return class_243.field_1353;
        // The average is normalised, so only its direction is kept, and is then scaled to a length
        // of 0.014.
        return p0.method_1021(1d / cells).method_1029().method_1021(0.014);
    }

    /**
     * The direction the route means to take, as a unit vector: horizontal, or straight up or down
     * for a vertical move; null when there is none.
     */
    private class_243 вдольХода() {
        // Null when there is no route or step has run past the last move.
        if (route.isEmpty() || step >= route.size()) return null;
        Move m = route.move(step);
        double dx = m.to().method_10263() - m.from().method_10263();
        double dz = m.to().method_10260() - m.from().method_10260();
        double len = Math.sqrt(dx * dx + dz * dz);
        // No horizontal change means a straight vertical move, up or down by the sign of the
        // height change. A move with no change at all yields null. Example: (3,60,3) to (3,62,3)
        // gives (0,1,0).
        if (len < 1.0e-6) {
            int dy = m.to().method_10264() - m.from().method_10264();
            return dy == 0 ? null : new class_243(0, Math.signum(dy), 0);
        }
        // Height is dropped, so a move from (0,y,0) to (3,y+1,4) gives (0.6, 0, 0.8).
        return new class_243(dx / len, 0, dz / len);
    }

    /** The horizontal distance from the mob to the segment of a move, in blocks. */
    private double мимоХода(Move m) {
        // Both ends are taken at their cells' centres, so the segment runs from centre to centre.
        double ax = m.from().method_10263() + 0.5, az = m.from().method_10260() + 0.5;
        double bx = m.to().method_10263() + 0.5, bz = m.to().method_10260() + 0.5;
        double dx = bx - ax, dz = bz - az;
        double len2 = dx * dx + dz * dz;
        // t is the mob's projection onto the segment, clamped to its ends. A move with no
        // horizontal length is treated as the single point at its start. Example: a segment from
        // (0.5,0.5) to (3.5,0.5) with the mob at (2,1.5) gives t=0.5 and a distance of 1.
        double t = len2 < 1.0e-9 ? 0
                : class_3532.method_15350(((method_23317() - ax) * dx + (method_23321() - az) * dz) / len2, 0, 1);
        return Math.hypot(method_23317() - (ax + dx * t), method_23321() - (az + dz * t));
    }

    @Override
    protected float method_6120() {
        return 0.825F;
    }

    /** Whether the wet target cell sits on a floor higher than its feet, so it has to climb out. */
    private boolean ledgeAhead(Move m) {
        class_2338 to = m.to();
        // Only wet target cells are checked; a dry target returns false without looking at the
        // floor.
        if (!Terrain.wet(method_37908(), to)) return false;
        class_2338 under = to.method_10074();
        class_265 f = method_37908().method_8320(under).method_26220(method_37908(), under);
        // An empty shape under the target means there is no floor and so no ledge. Otherwise there
        // is a ledge when the mob's y is below the top of that cell's shape.
        return !f.method_1110()
                && method_23318() < under.method_10264() + f.method_1105(class_2350.class_2351.field_11052);
    }

    /** Push it down when its head reaches a ceiling over it or over the target; true if it did. */
    private boolean duck(Move move) {
        int floor = move.to().method_10264();
        // The lower of two ceilings counts: the one above its own cell and the one above the
        // target, both searched from the target's floor level.
        double ceiling = Math.min(ceiling(method_24515(), floor), ceiling(move.to(), floor));
        // 0.05 of headroom is required: with a ceiling at 66.0 and a height of 0.9, any y up to
        // 65.05 leaves it alone.
        if (method_23318() + method_17682() <= ceiling - 0.05) return false;
        class_243 v = method_18798();
        // Vertical speed is forced to at least 0.08 downward, and any faster fall is kept.
        // Horizontal speed is untouched.
        method_18800(v.field_1352, Math.min(v.field_1351, -0.08), v.field_1350);
        return true;
    }

    /**
     * The height of the lowest thing overhead in a column, up to three blocks above the floor and
     * within the mob's width, or MAX_VALUE.
     */
    private double ceiling(class_2338 column, int floor) {
        // Half the mob's width, so only boxes that overlap a footprint of that width centred in
        // the cell count.
        double half = method_17681() / 2;
        for (int up = 1; up <= 3; up++) {
            // Cells from one to three above the given floor are checked in the given column, and
            // the first cell with any overlapping box decides.
            class_2338 cell = new class_2338(column.method_10263(), floor + up, column.method_10260());
            class_265 s = method_37908().method_8320(cell).method_26220(method_37908(), cell);
            double under = Double.MAX_VALUE;
            for (class_238 b : s.method_1090()) {
                // A box counts when it overlaps the square from 0.5-half to 0.5+half on both
                // horizontal axes, and its bottom is a candidate.
                if (b.field_1320 > 0.5 - half && b.field_1323 < 0.5 + half
                        && b.field_1324 > 0.5 - half && b.field_1321 < 0.5 + half)
                    under = Math.min(under, b.field_1322);
            }
            // The result is the cell's y plus the lowest overlapping bottom. Example: a box
            // filling the top half of the cell two above a floor at 64 gives 66.5.
            if (under < Double.MAX_VALUE) return cell.method_10264() + under;
        }
        return Double.MAX_VALUE;
    }

    /** Whether a rule registered for this mob's UUID says it should stand instead of taking a move. */
    protected boolean постоять(Move move) {
        // Keyed by this mob's UUID; with no entry it never stands.
        Predicate<Move> rule = постоятьНаСтенде.get(method_5667());
        return rule != null && rule.test(move);
    }

    /** Rules, per mob UUID, for whether it should stand instead of taking a move. */
    public static final Map<java.util.UUID, Predicate<Move>> постоятьНаСтенде = new ConcurrentHashMap<>();

    // While this holds the mob is held on the cell its move starts from, not walking the route.
    private boolean стоитСейчас;

    // How long this has been standing, in ticks.
    private int стоялТиков;

    /** Whether it is being held standing in place. */
    public boolean стоит() {
        return стоитСейчас;
    }

    /**
     * Hold the mob still on the cell its move starts from.
     */
    private void стоять(Move move) {
        стоитСейчас = true;

        // Navigation is stopped and the move target is pinned to its current position at speed 1,
        // so only the velocity set below moves it.
        method_5942().method_6340();
        method_5962().method_6239(method_23317(), method_23318(), method_23321(), 1.0);

        // Pull it toward the centre of that cell, at most 0.2 a tick.
        class_243 goal = class_243.method_24955(move.from());
        // It closes half the remaining offset each tick, capped at 0.2: 1 block off moves 0.2, and
        // 0.3 off moves 0.15.
        double dx = (goal.field_1352 - method_23317()) * 0.5, dz = (goal.field_1350 - method_23321()) * 0.5;
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d > 0.2) {
            dx *= 0.2 / d;
            dz *= 0.2 / d;
        }
        // Vertical speed is kept, so it still falls or floats as before.
        method_18800(dx, method_18798().field_1351, dz);

    }

    /** Hook for subclasses that aim the eyes themselves; false leaves it to the look control. */
    protected boolean глядетьГлазами(class_243 target, boolean hasTarget) {
        return false;
    }

    /** Hook for subclasses: whether it is unconscious. */
    protected boolean безСознания() {
        return false;
    }

    /** Look down, in the direction it is already facing, at the block a pillar is going to grow under it. */
    private void lookUnderFeet(class_2338 blockUnder) {
        // The yaw is read from field_6283 in degrees. The look point sits 0.3 blocks along the
        // facing from the block's centre, so the gaze falls slightly ahead rather than straight
        // down.
        double yaw = Math.toRadians(field_6283);
        class_243 ahead = class_243.method_24953(blockUnder).method_1031(-Math.sin(yaw) * 0.3, 0, Math.cos(yaw) * 0.3);
        // The look control is aimed only when the subclass hook returns false.
        if (!глядетьГлазами(ahead, true)) method_5988().method_6230(
                ahead.field_1352, ahead.field_1351, ahead.field_1350, method_20240(), 90);

    }

    /**
     * While it falls onto a descent's target, steer it straight for the target's centre so it lands
     * there; true while doing so.
     */
    private boolean спускСадится(Move move) {
        // Only while airborne: on the ground, in water, in lava or on a ladder, the normal driving
        // takes over.
        if (method_24828() || method_5799() || method_5771() || method_6101()) return false;
        // A descent that flows straight into the next move is not steered, so it keeps its
        // momentum.
        if (!спускТормозит()) return false;
        class_243 centre = class_243.method_24955(move.to());
        double floor = Terrain.footHeight(method_37908(), move.to());
        double above = method_23318() - floor;
        // Not steered within 0.02 of the landing floor, or while still higher than the start
        // cell's floor, that is, before it has dropped off the edge.
        if (above <= 0.02 || method_23318() > Terrain.footHeight(method_37908(), move.from()) + 0.01) return false;
        class_243 v = method_18798();
        // Ticks left until it lands, at most 60.
        double y = above, fall = v.field_1351;
        int n = 0;
        // Simulates the fall: each tick adds the current vertical speed, then the speed gains 0.08
        // downward and keeps 98%. Example: 1.0 above and not yet falling gives n=6.
        while (y > 0 && n < 60) { y += fall; fall = (fall - 0.08) * 0.98; n++; }
        double dx = centre.field_1352 - method_23317(), dz = centre.field_1350 - method_23321();
        double d = Math.sqrt(dx * dx + dz * dz);
        // Horizontal speed is the current one, at least 0.05, but no more than the distance
        // divided by the ticks left, so it reaches the centre as it lands. Example: 0.6 off with 6
        // ticks left caps it at 0.1.
        double out = Math.min(Math.max(v.method_37267(), 0.05), d / Math.max(1, n));
        method_5942().method_6340();
        method_5962().method_6239(method_23317(), method_23318(), method_23321(), 1.0);
        // Within 1.0e-4 of the centre, horizontal speed is zeroed rather than dividing by a
        // near-zero distance. Vertical speed is left as it is.
        method_18800(d < 1.0e-4 ? 0 : dx / d * out, v.field_1351, d < 1.0e-4 ? 0 : dz / d * out);
        trace("СПУСК держу", d);
        return true;
    }

    /** Whether a move is a descent or a dig that goes down. */
    private static boolean спускПешком(Move move) {
        // Only a downward DESCEND or DIG counts; a level or rising dig does not.
        return (move.kind() == Move.Kind.DESCEND || move.kind() == Move.Kind.DIG)
                && move.to().method_10264() < move.from().method_10264();
    }

    /**
     * Whether the mob must brake for this descent rather than roll across it.
     *
     * <p>It must when the route ends after it, when the next move is neither a walk nor a descent,
     * or when the next move goes another way.
     */
    private boolean спускТормозит() {
        // The last move of the route: it must stop on the target.
        if (step + 1 >= route.size()) return true;
        Move here = route.move(step), there = route.move(step + 1);
        if (there.kind() != Move.Kind.WALK && there.kind() != Move.Kind.DESCEND) return true;
        int inX = Integer.signum(here.to().method_10263() - here.from().method_10263());
        int inZ = Integer.signum(here.to().method_10260() - here.from().method_10260());
        int outX = there.to().method_10263() - there.from().method_10263();
        int outZ = there.to().method_10260() - there.from().method_10260();
        // The incoming direction is taken as signs but the outgoing offsets are raw, so it rolls
        // on only when the next move steps exactly one block the same way. Example: in (1,0) with
        // next (1,0) rolls on, while next (2,0) or (0,1) brakes.
        return inX != outX || inZ != outZ;
    }

    /** Drive the body through a move. It plans nothing. */
    private void drive(Move move) {
        // The tick is recorded before any branch can return.
        ногиВелиТик = field_6012;
        // Under a low ceiling in water it is pushed down rather than let up.
        boolean ducking = method_5799() && duck(move);

        // In water, swim up while below the target or when a ledge rises ahead.
        if (!ducking && method_5799()
                && (method_23318() < move.to().method_10264() - 0.3 || ledgeAhead(move)))
            method_5993().method_6233();

        // Sink while the move goes down and it is still above the target.
        if (method_5799() && !ducking && move.to().method_10264() < move.from().method_10264()
                && method_23318() > move.to().method_10264() + 0.05)
            method_6093();

        // In lava, swim up while below the target.
        if (method_5771() && method_23318() < move.to().method_10264() - 0.3)
            method_5993().method_6233();

        // A vertical swim is driven rung by rung until the rung is done.
        if (move.kind() == Move.Kind.SWIM && move.to().method_10264() != move.from().method_10264()) {
            if (move.to().method_10264() > move.from().method_10264() && method_5799())
                method_5993().method_6233();
            // Until rungDone reports the rung finished, rungDrive alone drives it and the rest of
            // drive, including the stuck counter, is skipped.
            if (!rungDone(move)) {
                rungDrive(move);
                return;
            }
        }

        // A rung at a time, against the objective rather than the body.
        if (move.kind() == Move.Kind.LADDER) {
            if (move.to().method_10264() > move.from().method_10264() && method_6101())
                method_5993().method_6233();
            if (!rungDone(move)) {
                rungDrive(move);
                return;
            }
        }

        // A downward walk steers its own landing while it is in the air.
        if (спускПешком(move) && спускСадится(move)) return;

        // The centre of this step's target is the steering goal. dx and dz are the mob's offset
        // from it and are reused for the speed and the jump test.
        class_243 centre = class_243.method_24955(route.target(step));
        double dx = method_23317() - centre.field_1352, dz = method_23321() - centre.field_1350;
        trace(move.kind().toString(), Math.sqrt(dx * dx + dz * dz));
        method_5962().method_6239(centre.field_1352, centre.field_1351, centre.field_1350,
                approach(move, dx, dz));

        if (move.kind() == Move.Kind.PILLAR) {
            // Look down at the block being placed under it.
            lookUnderFeet(Moves.placed(move));
        } else {
            // Look two moves ahead along the route.
            class_2338 horizon = route.target(Math.min(step + 2, route.size() - 1));
            // The target two moves ahead, or the route's last target near the end, raised by
            // method_5751().
            class_243 ahead = class_243.method_24955(horizon)
                    .method_1031(0, method_5751(), 0);
            // A point closer than three blocks is pushed out to three, along the way to it or, when
            // it is nearly straight above or below, along its facing.
            class_243 eye = method_33571();
            double reach = 3;
            // Example: a point at horizontal offset (1.2, 1.6) from the eye, 2 blocks away, is
            // moved to an offset of (1.8, 2.4), three blocks out. Its height is kept.
            if (ahead.method_1022(eye) < reach) {
                double dx2 = ahead.field_1352 - eye.field_1352;
                double dz2 = ahead.field_1350 - eye.field_1350;
                double len = Math.sqrt(dx2 * dx2 + dz2 * dz2);
                if (len < 0.3) {
                    class_243 look = class_243.method_1030(0, method_36454());
                    // The fallback direction comes from the current rotation, and len is kept
                    // above zero so the division below cannot blow up.
                    dx2 = look.field_1352; dz2 = look.field_1350; len = Math.max(1.0e-6, Math.sqrt(dx2 * dx2 + dz2 * dz2));
                }
                ahead = new class_243(eye.field_1352 + dx2 / len * reach, ahead.field_1351,
                        eye.field_1350 + dz2 / len * reach);
            }
            // When the hook declines, the look control aims at the current target's centre at that
            // raised height; only the hook receives ahead.
            if (!глядетьГлазами(ahead, false)) method_5988().method_20248(
                    centre.field_1352, centre.field_1351 + method_5751(), centre.field_1350);
        }

        // Jump up a step once it is near the target's centre.
        double rise = Terrain.footHeight(method_37908(), route.target(step)) - method_23318();
        // Jumps only on the ground, on an ASCEND whose target floor is more than 0.3 above its
        // feet, and within 1.4 blocks of the target centre, compared squared to avoid a square
        // root.
        if (move.kind() == Move.Kind.ASCEND && method_24828() && rise > 0.3
                && dx * dx + dz * dz < 1.4 * 1.4)
            method_5993().method_6233();

        // Stuck on this move for more than 40 ticks: report it and move on.
        if (++stuck > 40) {
            // The counter is raised before the test, so the 41st driven tick on one move logs the
            // jam, blames the move and calls carryOn.
            jammed(move);
            blame(move, "застрял перед прыжком");
            carryOn("застрял перед прыжком");
        }
    }

    /**
     * Log why it got stuck on a move, with the numbers behind the verdict.
     */
    private void jammed(Move move) {
        // at is the cell the body occupies, and the verdict compares its column with the move's
        // start.
        class_2338 at = method_24515();
        double here = Terrain.footHeight(method_37908(), at), from = Terrain.footHeight(method_37908(), move.from());
        double to = Terrain.footHeight(method_37908(), move.to());
        double gap = to - here;
        double dx = move.to().method_10263() + 0.5 - method_23317(), dz = move.to().method_10260() + 0.5 - method_23321();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double speed = method_18798().method_37267();

        String why;
        // The checks are ordered: being off the start column outranks the height gap, which
        // outranks pressing against a wall, which outranks standing still. The first that holds is
        // the verdict.
        boolean offLine = at.method_10263() != move.from().method_10263() || at.method_10260() != move.from().method_10260();
        if (offLine) {
            why = "он не в клетке, из которой ход планировался — стоит в " + at.method_23854();
        } else if (gap > 1.25) {
            why = String.format("подъём %.2f, а прыжок берёт %.2f — не допрыгнуть", gap, 1.25);
        } else if (field_5976) {
            why = "упёрся в стену и продолжает толкаться";
        } else if (speed < 0.01) {
            why = "стоит на месте, но ни во что не упёрся — его держит что-то ещё";
        } else {
            why = "идёт, но не приближается — цель хода недостижима с этого места";
        }

        McFriend.LOGGER.info(ярлык()
                        + "Ходок: ЗАСТРЯЛ на ходу {} из {} | {} {} -> {}",
                step, route.size(), move.kind(), move.from().method_23854(), move.to().method_23854());
        McFriend.LOGGER.info("   где он:     {} = клетка {}",
                String.format("%.2f, %.2f, %.2f", method_23317(), method_23318(), method_23321()),
                at.method_23854());
        McFriend.LOGGER.info("   полы:       под ним {} | у начала хода {} | у цели {}",
                String.format("%.2f", here), String.format("%.2f", from), String.format("%.2f", to));
        McFriend.LOGGER.info("   подъём:     {} | переступает {} | прыжок берёт {}",
                String.format("%+.2f", gap), String.format("%.2f", method_45325(class_5134.field_47761)),
                String.format("%.2f", 1.25));
        McFriend.LOGGER.info("   ход:        до цели {} | скорость {} | земля {} | упёрся {}",
                String.format("%.2f", distance), String.format("%.3f", speed), method_24828(), field_5976);
        McFriend.LOGGER.info("   ВЫВОД:      {}", why);
    }

    /** How fast to arrive: slowly enough to stop on the block, quickly enough not to stall. */
    private double approach(Move move, double dx, double dz) {
        // On slippery ground, stop pushing while it moves faster than it can shed before the next stop.
        double stop = glide();
        // glide returns only 0 or 1, so a 0 stops pushing altogether and overrides every rule
        // below.
        if (stop < 1.0) return stop;
        // Mid-route it keeps full speed.
        if (step < route.size() - 1) return 1.0;
        // A jump owes its arc to the body's own speed and line.
        if (move.kind() == Move.Kind.JUMP) return 1.0;
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d >= 0.9) return 1.0;
        // Near the final centre, ease from full speed down to half at 0.45 blocks and closer.
        double frac = (d - 0.45) / 0.45;
        // Only the route's last move, when it is not a JUMP, reaches this point. Example: d=0.675
        // gives frac 0.5 and a speed of 0.75, and any d at or below 0.45 clamps to 0.5.
        return class_3532.method_15350(0.5 + 0.5 * frac, 0.5, 1.0);
    }

    /**
     * 0 when, on slippery ground, it already moves faster than it can shed before the next stop;
     * 1 otherwise.
     */
    private double glide() {
        // In the air, in water or with no route, speed is not rationed.
        if (!method_24828() || method_5799() || route.isEmpty()) return 1;
        // The friction value of the block state at method_23314().
        double f = method_37908().method_8320(method_23314()).method_26204().method_9499();
        if (f <= SLIPPERY) return 1;
        // m is friction times 0.91, used as the share of speed kept each tick. Example: friction
        // 0.98 gives about 0.892.
        double m = f * 0.91;
        double[] stop = nextStop();
        // With no next stop found, speed is not rationed.
        if (stop == null) return 1;
        // carry is the most speed allowed now, built from the pair nextStop returns. Example: m
        // 0.892 with stop [2, 0.03] gives 0.03 + 2 × 0.121 ≈ 0.27.
        double carry = stop[1] + stop[0] * (1 - m) / m;
        return method_18798().method_37267() > carry ? 0 : 1;
    }

    /** Block friction above which it rations its speed. */
    private static final double SLIPPERY = 0.61;

    private static final int GLIDE_LOOK = 8;
    private static final double GLIDE_REACH = 5;
    private static final double SHARP_TURN = 60.0;
    private static final double SOFT_TURN = 25.0;
    private static final double SHARP_SPEED = 0.03;
    private static final double SOFT_SPEED = 0.1;
    private static final int HEAT_EVERY = 4;
    private static final int HEAT_AHEAD = 6;
    private static final int HEAT_REPLAN = 20;
}
