/*
 * Answers static questions about the blocks around a moving body: whether a cell can be passed,
 * stood in or climbed, how high a surface sits, whether fluid or falling blocks could leak in, and
 * which mechanism opens a door. Most queries come in pairs, where the short form reads the state
 * from the world and delegates to a form taking an already read state, so a caller that holds a
 * state avoids a second lookup. Everything rests on the collision shape's top and bottom and on a
 * few block predicates (hurts, burns, wet), which passable, fits, enters, supported and standable
 * build on in layers. No state is kept between calls; every answer is read fresh from the world
 * passed in.
 */
package net.jalvetra.friend.move;

import net.minecraft.class_1922;
import net.minecraft.class_2231;
import net.minecraft.class_2246;
import net.minecraft.class_2269;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2384;
import net.minecraft.class_2401;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_3922;

/**
 * Static queries about how the world is shaped, kept apart from navigation.
 */
public final class Terrain {

    // a shape this tall or taller counts as a full block
    private static final double FULL = 0.99;
    /**
     * Greatest water depth over a partial block's top that still counts as standable, used by
     * drowned; a top of 0.9375 under water of fluid height 0.3 gives 1 + 0.3 - 0.9375 = 0.3625,
     * within it.
     */
    private static final double SHALLOW = 0.4;
    /**
     * Horizontal current above which water counts as flowing; flowing compares squares, so the
     * real cut is 0.0025 against x² + z².
     */
    private static final double SIDEWAYS = 0.05;
    /**
     * Cap on how many falling blocks leaky climbs through, so a tall column cannot make the upward
     * scan unbounded.
     */
    public static final int FALLING_STACK = 32;
    /**
     * Slipperiness of the block under the feet above which slippery reports true.
     */
    public static final double SLIPPERY = 0.61;
    // longest run of climbables followed down to find what holds them
    private static final int CLIMB_COLUMN = 64;

    // preference order of door mechanisms, lowest first
    private static final int RANK_PLATE = 0;
    private static final int RANK_LEVER = 1;
    private static final int RANK_BUTTON = 2;
    /**
     * Worse than every real rank; mechPos starts from it so that any mechanism found replaces it.
     */
    private static final int RANK_NONE = 3;

    /**
     * Not instantiable; every member is static.
     */
    private Terrain() {}

    public static boolean passable(class_1922 world, class_2338 pos) {
        return passable(world, pos, world.method_8320(pos));
    }

    /**
     * A cell passes when a body can move through it: air, climbables, water,
     * openable doors and gates, or shapes lower than a full block.
     */
    public static boolean passable(class_1922 world, class_2338 pos, class_2680 state) {
        // Air and climbables pass before any hazard check, so none of the later refusals ever
        // apply to them.
        if (state.method_26215()) return true;
        if (state.method_26164(class_3481.field_22414)) return true;
        // Harm and lava are checked before doors and gates, so an openable door in a harmful cell
        // still fails.
        if (burning(world, pos) || hurts(state)) return false;
        if (litCampfire(state)) return false;
        // a plate with TNT under it is refused
        if (state.method_27852(class_2246.field_10158) && tntBelow(world, pos)) return false;
        // any fluid other than water blocks
        if (!wet(world, pos) && !state.method_26227().method_15769()) return false;

        // Doors passing openableDoor and every gate pass whatever their shape; anything else
        // passes only when its shape tops out below FULL, so a shape topping at 0.5 passes and a
        // full block at 1.0 does not.
        if (openableDoor(state)) return true;
        if (openableGate(state)) return true;
        return top(world, pos, state) < FULL;
    }

    /** Whether a body of the given height fits standing at these feet. */
    public static boolean fits(class_1922 world, class_2338 feet, double height) {
        return fits(world, feet, height, world.method_8320(feet));
    }

    /**
     * Lit campfires are refused outright; otherwise enters is asked with an absolute head height,
     * the surface the feet rest on plus the body height.
     */
    public static boolean fits(class_1922 world, class_2338 feet, double height, class_2680 state) {
        if (litCampfire(state)) return false;
        // For feet at y 64 resting on a half-height shape (footHeight 64.5) and height 1.8, the
        // head reaches 66.3.
        return enters(world, feet, footHeight(world, feet, state) + height, state);
    }

    public static boolean litCampfire(class_2680 state) {
        return state.method_26204() instanceof class_3922 && state.method_11654(class_3922.field_17352);
    }

    /** The column alone, up to an absolute head height. */
    public static boolean enters(class_1922 world, class_2338 feet, double head) {
        return enters(world, feet, head, world.method_8320(feet));
    }

    public static boolean enters(class_1922 world, class_2338 feet, double head, class_2680 feetState) {
        // The feet cell is judged by the full passable rules; the cells above it get the looser
        // rules in the loop.
        if (!passable(world, feet, feetState)) return false;
        // Visits every whole cell from just above the feet to below the head; with feet at 64 and
        // head 66.3 that is cells 65 and 66.
        for (int y = feet.method_10264() + 1; y < head; y++) {
            class_2338 cell = new class_2338(feet.method_10263(), y, feet.method_10260());
            class_2680 state = world.method_8320(cell);
            if (hurts(state) || burning(world, cell)) return false;
            if (!wet(world, cell) && !state.method_26227().method_15769()) return false;
            if (openableDoor(state) || state.method_26164(class_3481.field_22414)) continue;
            // a shape whose underside sits above the head doesn't block
            if (bottom(world, cell, state) >= head - y) continue;
            // Any other shape starting below the head, gates included, blocks the column.
            return false;
        }
        return true;
    }

    /** The absolute height of the surface the feet stand on. */
    public static double footHeight(class_1922 world, class_2338 feet) {
        return footHeight(world, feet, world.method_8320(feet));
    }

    public static double footHeight(class_1922 world, class_2338 feet, class_2680 state) {
        // a partial block in the feet cell is stood on at its top
        double inside = top(world, feet, state);
        // A shape in the feet cell topping between 0 and FULL is stood on directly: a top of 0.5
        // at y 64 gives 64.5.
        if (inside > 0 && inside < FULL) return feet.method_10264() + inside;
        // Otherwise the cell below is consulted; only a shape taller than one block there, say a
        // top of 1.5, lifts the feet, here to y + 0.5.
        double under = top(world, feet.method_10074());
        if (under > 1) return feet.method_10264() + (under - 1);
        // Empty cells, near-full shapes in the feet cell and ordinary full blocks below all leave
        // the feet at the cell's own y.
        return feet.method_10264();
    }

    public static boolean supported(class_1922 world, class_2338 feet) {
        return supported(world, feet, world.method_8320(feet));
    }

    /**
     * Compares against one specific block by identity; holds refuses it, so such a cell never
     * supports a body.
     */
    public static boolean unknown(class_2680 state) {
        return state.method_27852(class_2246.field_10499);
    }

    public static boolean supported(class_1922 world, class_2338 feet, class_2680 state) {
        // a partial block in the feet cell holds, unless water above it is too deep
        if (holds(world, feet, state) && top(world, feet, state) < FULL)
            return !drowned(world, feet, state);
        // Otherwise the block below must hold and reach FULL; a low shape below, topping at 0.5,
        // gives no support even though footHeight places the feet at the cell's y.
        return holds(world, feet.method_10074()) && top(world, feet.method_10074()) >= FULL;
    }

    // water above the shelf deeper than SHALLOW over its top
    private static boolean drowned(class_1922 world, class_2338 feet, class_2680 state) {
        class_2338 above = feet.method_10084();
        class_3610 fluid = world.method_8316(above);
        if (!fluid.method_15767(class_3486.field_15517)) return false;
        // Depth is the whole cell above plus its fluid height minus the shelf top; any top below
        // 0.6 counts as drowned whenever water lies above, because 1 - top alone already exceeds
        // SHALLOW.
        return 1 + fluid.method_15763(world, above) - top(world, feet, state) > SHALLOW;
    }

    private static boolean holds(class_1922 world, class_2338 pos) {
        return holds(world, pos, world.method_8320(pos));
    }

    private static boolean holds(class_1922 world, class_2338 pos, class_2680 state) {
        // Climbables are refused as floor here; standable treats them separately through hanging.
        if (unknown(state)) return false;
        if (state.method_26215() || hurts(state) || burns(state)) return false;
        if (!wet(world, pos) && !state.method_26227().method_15769()) return false;
        if (state.method_26164(class_3481.field_22414)) return false;
        return top(world, pos, state) > 0;
    }

    /** Whether nothing in the column intrudes between the two absolute heights. */
    public static boolean clearBand(class_1922 world, class_2338 column, double low, double high) {
        // Runs over every cell the band touches, floor(low) to floor(high); with low 64.2 and high
        // 65.9 that is cells 64 and 65.
        for (int y = (int) Math.floor(low); y <= (int) Math.floor(high); y++)
            if (intrudes(world, new class_2338(column.method_10263(), y, column.method_10260()), low, high))
                return false;
        return true;
    }

    public static boolean intrudes(class_1922 world, class_2338 cell, double low, double high) {
        class_2680 state = world.method_8320(cell);
        // Air never intrudes, while hazards and non-water fluids always do, whatever their height.
        if (state.method_26215()) return false;
        if (hurts(state) || burning(world, cell)) return true;
        if (!wet(world, cell) && !state.method_26227().method_15769()) return true;
        if (state.method_26164(class_3481.field_22414)) return false;
        // The shape's absolute span must overlap the band with strict bounds, so a floor whose top
        // is exactly 65.0 does not intrude on a band starting at 65.0.
        return cell.method_10264() + bottom(world, cell, state) < high
                && cell.method_10264() + top(world, cell, state) > low;
    }

    /** The feet cell, sunk up to two blocks to the first standable one. */
    public static class_2338 footing(class_1922 world, class_2338 pos, double height) {
        // Tries pos, then one and two cells lower; the first standable cell wins, and pos comes
        // back unchanged when none of the three is standable, so a result equal to pos does not
        // prove it was standable.
        for (int drop = 0; drop <= 2; drop++) {
            class_2338 cell = pos.method_10087(drop);
            if (standable(world, cell, height)) return cell;
        }
        return pos;
    }

    /** A cell a body of the given height can stand in. */
    public static boolean standable(class_1922 world, class_2338 feet, double height) {
        return standable(world, feet, height, world.method_8320(feet));
    }

    public static boolean standable(class_1922 world, class_2338 feet, double height, class_2680 state) {
        // A climbable needs no floor, only that hanging finds something under its run; then room
        // for the body is all that matters.
        if (climbable(state) && !hanging(world, feet)) return fits(world, feet, height, state);
        if (wet(state)) {
            // Water with no water above is accepted on room alone; when water continues upward,
            // Moves.ВОДА_ЧИНИТЬ and подСтруёй must both agree as well.
            if (!wet(world, feet.method_10084())) return fits(world, feet, height, state);
            return Moves.ВОДА_ЧИНИТЬ && подСтруёй(world, feet, state) && fits(world, feet, height, state);
        }
        // Everything else needs both room for the body and a floor from supported.
        return fits(world, feet, height, state) && supported(world, feet, state);
    }

    /** Flowing water here and above, over a full solid dry floor. */
    public static boolean подСтруёй(class_1922 world, class_2338 feet, class_2680 state) {
        class_3610 here = state.method_26227();
        // A source here or above returns false, so only moving water in both cells qualifies.
        if (!here.method_15767(class_3486.field_15517) || here.method_15771()) return false;
        class_3610 above = world.method_8316(feet.method_10084());
        if (!above.method_15767(class_3486.field_15517) || above.method_15771()) return false;
        class_2338 below = feet.method_10074();
        class_2680 floor = world.method_8320(below);
        // The floor must be dry, hold and reach FULL, so a waterlogged or low block under the
        // stream does not qualify.
        return !wet(floor) && holds(world, below, floor) && top(world, below, floor) >= FULL;
    }

    public static boolean wet(class_1922 world, class_2338 pos) {
        // Only the water tag is checked, so sources and moving water both count.
        return world.method_8316(pos).method_15767(class_3486.field_15517);
    }

    public static boolean wet(class_2680 state) {
        return state.method_26227().method_15767(class_3486.field_15517);
    }

    /** Whether the horizontal current here is stronger than SIDEWAYS. */
    public static boolean flowing(class_1922 world, class_2338 pos) {
        class_243 flow = sweep(world, pos);
        // A current of (0.03, 0, 0.04) has squared length 0.0025, which is not above 0.0025, so it
        // is not flowing.
        return flow.field_1352 * flow.field_1352 + flow.field_1350 * flow.field_1350 > SIDEWAYS * SIDEWAYS;
    }

    /** The horizontal part of flowing water's current; zero otherwise. */
    public static class_243 sweep(class_1922 world, class_2338 pos) {
        class_3610 fluid = world.method_8316(pos);
        // Lava, other fluids, empty cells and still sources all give zero; the vertical part of a
        // moving current is dropped.
        if (!fluid.method_15767(class_3486.field_15517) || fluid.method_15771()) return class_243.field_1353;
        class_243 flow = fluid.method_15758(world, pos);
        return new class_243(flow.field_1352, 0, flow.field_1350);
    }

    public static boolean burning(class_1922 world, class_2338 pos) {
        return world.method_8316(pos).method_15767(class_3486.field_15518);
    }

    /** Water here with no water above it. */
    public static boolean surface(class_1922 world, class_2338 pos) {
        return wet(world, pos) && !wet(world, pos.method_10084());
    }

    /** A door with water two above it or on at least three sides. */
    public static boolean pocket(class_1922 world, class_2338 feet) {
        // Only door cells qualify, judged by water two cells above the feet or on at least three
        // of the four sides checked in the loop.
        if (!(world.method_8320(feet).method_26204() instanceof class_2323)) return false;
        if (wet(world, feet.method_10086(2))) return true;
        int around = 0;
        for (class_2350 side : class_2350.class_2353.field_11062)
            if (wet(world, feet.method_10093(side))) around++;
        return around >= 3;
    }

    public static boolean natural(class_2680 state) {
        return state.method_26164(class_3481.field_29822)
                || state.method_26164(class_3481.field_15466)
                || state.method_26164(class_3481.field_25806)
                || state.method_26164(class_3481.field_25807)
                || state.method_26164(class_3481.field_15503)
                || state.method_26164(class_3481.field_29823)
                || state.method_27852(class_2246.field_10255)
                || state.method_27852(class_2246.field_10460);
    }

    public static boolean leaky(class_1922 world, class_2338 pos, class_2680 state) {
        // Reports whether opening this cell could let fluid or a falling block in: a few blocks
        // leak outright, then the four sides, then each level of a falling-block stack above, then
        // whatever sits over the stack.
        if (state.method_27852(class_2246.field_10295) || state.method_26204() instanceof class_2384) return true;
        if (sides(world, pos)) return true;
        // follow a stack of falling blocks upward
        class_2338 up = pos.method_10084();
        int i = 0;
        // Each falling block in the stack has its sides checked, up to FALLING_STACK levels, after
        // which the scan stops wherever it reached.
        while (i < FALLING_STACK && world.method_8320(up).method_26204() instanceof class_2346) {
            if (sides(world, up)) return true;
            up = up.method_10084();
            i++;
        }
        // When the stack ends at a door, both door halves' sides are checked and the cell over the
        // upper half stands in for the cell above.
        if (world.method_8320(up).method_26204() instanceof class_2323) {
            class_2338 top = up.method_10084();
            return sides(world, up) || sides(world, top) || leaks(world, top.method_10084(), true);
        }
        return leaks(world, up, true);
    }

    private static boolean sides(class_1922 world, class_2338 pos) {
        return leaks(world, pos.method_10078(), false) || leaks(world, pos.method_10067(), false)
                || leaks(world, pos.method_10072(), false) || leaks(world, pos.method_10095(), false);
    }

    /**
     * With above true any fluid leaks; beside, a source always leaks, a moving fluid only with no
     * fluid under it, and a falling block only when the block beneath it can be fallen through.
     */
    private static boolean leaks(class_1922 world, class_2338 pos, boolean above) {
        class_2680 state = world.method_8320(pos);
        // a falling block beside with room to fall under it
        if (!above && state.method_26204() instanceof class_2346
                && class_2346.method_10128(world.method_8320(pos.method_10074())))
            return true;
        class_3610 fluid = state.method_26227();
        if (fluid.method_15769()) return false;
        if (above || fluid.method_15771()) return true;
        // flowing fluid beside leaks only when nothing is under it
        return world.method_8316(pos.method_10074()).method_15769();
    }

    public static boolean climbable(class_1922 world, class_2338 pos) {
        return climbable(world.method_8320(pos));
    }

    public static boolean slippery(class_1922 world, class_2338 feet) {
        return world.method_8320(feet.method_10074()).method_26204().method_9499() > SLIPPERY;
    }

    public static boolean climbable(class_2680 state) {
        return state.method_26164(class_3481.field_22414);
    }

    public static boolean climbTop(class_1922 world, class_2338 pos) {
        // A safe climbable with nothing climbable directly above it, the top of its run.
        return climbSafe(world, pos) && !climbable(world, pos.method_10084());
    }

    public static boolean climbFoot(class_1922 world, class_2338 pos) {
        // A safe climbable with nothing climbable directly below it, the foot of its run.
        return climbSafe(world, pos) && !climbable(world, pos.method_10074());
    }

    public static boolean climbSafe(class_1922 world, class_2338 pos) {
        return climbable(world, pos) && !hanging(world, pos);
    }

    /** Whether a run of climbables ends with nothing under its foot to stand on. */
    public static boolean hanging(class_1922 world, class_2338 from) {
        class_2338 foot = from;
        // Walks down to the lowest climbable, at most CLIMB_COLUMN steps, so a longer run is
        // judged from where the walk stopped.
        for (int i = 0; i < CLIMB_COLUMN && climbable(world, foot.method_10074()); i++) foot = foot.method_10074();
        // water or support within three cells below the foot
        for (int depth = 0; depth <= 3; depth++) {
            class_2338 feet = foot.method_10087(depth);
            class_2680 state = world.method_8320(feet);
            if (wet(state) || supported(world, feet, state)) return false;
        }
        return true;
    }

    /** The cell whose block the feet stand on. */
    public static class_2338 support(class_1922 world, class_2338 feet) {
        // A block in the feet cell that holds is itself the support; otherwise the block
        // underneath is returned, even when it does not hold.
        return holds(world, feet) ? feet : feet.method_10074();
    }

    /**
     * The top of the shape's boxes touching the given side, or the shape's
     * whole top when none touches it.
     */
    public static double edgeHeight(class_1922 world, class_2338 pos, class_2350 from) {
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) return 0;
        class_265 shape = state.method_26220(world, pos);
        if (shape.method_1110()) return 0;
        double highest = 0;
        boolean reaches = false;
        for (class_238 box : shape.method_1090()) {
            // A box counts when its face lies within 1e-4 of the cell edge on the given side; any
            // side touches does not filter lets every box through.
            if (!touches(box, from)) continue;
            reaches = true;
            highest = Math.max(highest, box.field_1325);
        }
        // When no box reaches the side the answer falls back to the whole shape's top, not 0.
        return reaches ? highest : shape.method_1105(class_2350.class_2351.field_11052);
    }

    /**
     * How far the boxes reaching at least {@code top} extend from the block's
     * center along the direction (ux, uz).
     */
    public static double supportReach(class_1922 world, class_2338 pos, double ux, double uz, double top) {
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) return 0;
        class_265 shape = state.method_26220(world, pos);
        if (shape.method_1110()) return 0;
        double furthest = 0;
        for (class_238 box : shape.method_1090()) {
            // Boxes more than 1e-4 below top are skipped, so rounding in shape heights cannot drop
            // the box meant to carry the feet.
            if (box.field_1325 < top - 1e-4) continue;
            // The box corner furthest along the direction is taken relative to the cell center and
            // projected; a full box with direction (1, 0) gives 1 - 0.5 = 0.5, and since furthest
            // starts at 0 the result is never negative.
            double x = (ux > 0 ? box.field_1320 : box.field_1323) - 0.5;
            double z = (uz > 0 ? box.field_1324 : box.field_1321) - 0.5;
            furthest = Math.max(furthest, x * ux + z * uz);
        }
        return furthest;
    }

    /** {@code supportReach} of the block the feet stand on, at the feet's height. */
    public static double footingReach(class_1922 world, class_2338 feet, double ux, double uz) {
        class_2338 stands = support(world, feet);
        // Turns the absolute foot height into a height inside the support block: feet at 64 on a
        // half-height shape give 64.5 - 64 = 0.5, feet over a full block give 64 - 63 = 1.
        double top = footHeight(world, feet) - stands.method_10264();
        return supportReach(world, stands, ux, uz, top);
    }

    /** {@code supportReach} at the shape's full height. */
    public static double supportReach(class_1922 world, class_2338 pos, double ux, double uz) {
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) return 0;
        class_265 shape = state.method_26220(world, pos);
        return shape.method_1110() ? 0 : supportReach(world, pos, ux, uz,
                shape.method_1105(class_2350.class_2351.field_11052));
    }

    private static boolean touches(class_238 box, class_2350 from) {
        // Tolerance so a face at 0.99995 still counts as lying on the edge.
        final double e = 1e-4;
        return switch (from) {
            case field_11043 -> box.field_1321 <= e;
            case field_11035 -> box.field_1324 >= 1 - e;
            case field_11039 -> box.field_1323 <= e;
            case field_11034 -> box.field_1320 >= 1 - e;
            // Any side other than the four matched above accepts every box.
            default -> true;
        };
    }

    // top of the collision shape; zero for air or an empty shape
    static double top(class_1922 world, class_2338 pos) {
        return top(world, pos, world.method_8320(pos));
    }

    private static double top(class_1922 world, class_2338 pos, class_2680 state) {
        if (state.method_26215()) return 0;
        class_265 shape = state.method_26220(world, pos);
        // The highest point of the shape may exceed 1, such as 1.5 for a tall shape; footHeight
        // relies on that.
        return shape.method_1110() ? 0 : shape.method_1105(class_2350.class_2351.field_11052);
    }

    /** Bottom of the collision shape; MAX_VALUE for air or an empty shape. */
    private static double bottom(class_1922 world, class_2338 pos, class_2680 state) {
        // MAX_VALUE makes empty cells always clear the underside test in enters and never overlap
        // a band in intrudes.
        if (state.method_26215()) return Double.MAX_VALUE;
        class_265 shape = state.method_26220(world, pos);
        return shape.method_1110() ? Double.MAX_VALUE
                : shape.method_1091(class_2350.class_2351.field_11052);
    }

    public static boolean openableDoor(class_2680 state) {
        // The block type and class_2323.method_24796 must both agree; doors failing it fall
        // through to the shape test in passable.
        return state.method_26204() instanceof class_2323 && class_2323.method_24796(state);
    }

    public static boolean door(class_1922 world, class_2338 pos) {
        return world.method_8320(pos).method_26204() instanceof class_2323;
    }

    public static boolean openableGate(class_2680 state) {
        return state.method_26204() instanceof class_2349;
    }

    public static boolean shutGate(class_1922 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        return openableGate(state) && !state.method_11654(class_2349.field_11026);
    }

    /** The best-ranked mechanism next to the door on the side of {@code from}. */
    public static class_2338 mechPos(class_1922 world, class_2338 door, class_2338 from) {
        // Null comes back both when the cell is no door and when nothing on from's side qualifies.
        if (!door(world, door)) return null;
        class_2338 found = null;
        int best = RANK_NONE;
        // Scans the door's level and the one above, skipping the door's own column: 16 cells in
        // all.
        for (int dy = 0; dy <= 1; dy++)
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    class_2338 near = door.method_10069(dx, dy, dz);
                    if (!onSide(near, from)) continue;
                    int rank = rank(world.method_8320(near));
                    // a plate only counts where the body itself stands
                    if (rank == RANK_PLATE && !near.equals(from)) continue;
                    // Only a strictly lower rank replaces, so among equals the first found in dy,
                    // dx, dz order stays, and a plate at from beats any lever or button.
                    if (rank < best) {
                        best = rank;
                        found = near;
                    }
                }
        return found;
    }

    private static int rank(class_2680 state) {
        if (state.method_26204() instanceof class_2231) return RANK_PLATE;
        if (state.method_26204() instanceof class_2401) return RANK_LEVER;
        if (state.method_26204() instanceof class_2269) return RANK_BUTTON;
        return RANK_NONE;
    }

    /** Whether TNT lies within three blocks under the plate. */
    public static boolean tntBelow(class_1922 world, class_2338 plate) {
        // Checks the 3 by 3 area at each of the three levels under the plate, 27 cells.
        for (int dy = 1; dy <= 3; dy++)
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    if (world.method_8320(plate.method_10069(dx, -dy, dz)).method_27852(class_2246.field_10375)) return true;
        return false;
    }

    public static boolean plate(class_2680 state) {
        return state.method_26204() instanceof class_2231;
    }

    // within one block horizontally of from, at its height or one above
    private static boolean onSide(class_2338 mech, class_2338 from) {
        // The mechanism may be level with from or one above, never below; with from at (10, 64, 5)
        // a cell at (11, 65, 4) is on side and one at (12, 64, 5) is not.
        int dy = mech.method_10264() - from.method_10264();
        return Math.abs(mech.method_10263() - from.method_10263()) <= 1
                && Math.abs(mech.method_10260() - from.method_10260()) <= 1
                && dy >= 0 && dy <= 1;
    }

    /** Whether any mechanism stands next to the door. */
    public static boolean mechNear(class_1922 world, class_2338 door) {
        if (!door(world, door)) return false;
        // Same 16 cells as mechPos, but any mechanism counts and no side or plate rule applies.
        for (int dy = 0; dy <= 1; dy++)
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    if ((dx != 0 || dz != 0)
                            && mechanism(world.method_8320(door.method_10069(dx, dy, dz))))
                        return true;
        return false;
    }

    public static boolean mechanism(class_2680 state) {
        return state.method_26204() instanceof class_2231
                || state.method_26204() instanceof class_2269
                || state.method_26204() instanceof class_2401;
    }

    /** The other half of a door. */
    public static class_2338 doorTwin(class_1922 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        if (!(state.method_26204() instanceof class_2323)) return null;
        // The half property decides the direction: the half equal to class_2756.field_12607 looks
        // upward for its twin, any other looks downward.
        return state.method_11654(class_2323.field_10946) == class_2756.field_12607
                ? pos.method_10084() : pos.method_10074();
    }

    /** A closed door. */
    public static boolean shut(class_2680 state) {
        // Non-door states are never shut; doors are shut when class_2323.field_10945 is false.
        return state.method_26204() instanceof class_2323 && !state.method_11654(class_2323.field_10945);
    }

    /**
     * Whether a door's shape blocks a body of the given width passing through
     * the cell across the given side, entering or leaving.
     */
    public static boolean doorBars(class_1922 world, class_2338 cell, class_2350 side, boolean entering, double width) {
        class_2680 state = world.method_8320(cell);
        if (!(state.method_26204() instanceof class_2323)) return false;
        class_265 shape = state.method_26220(world, cell);
        if (shape.method_1110()) return false;
        // half is the body's half-width; with width 0.6 the body spans 0.2 to 0.8 across the axis
        // perpendicular to travel.
        double half = width / 2.0;
        class_2350.class_2351 aside = side.method_10170().method_10166();
        // the shape sits wholly beside the body's path
        if (shape.method_1105(aside) <= 0.5 - half || shape.method_1091(aside) >= 0.5 + half) return false;
        class_2350.class_2351 along = side.method_10166();
        boolean forward = side.method_10171() == class_2350.class_2352.field_11056;
        // Chooses which part of the cell along the travel axis to test, 0 to 0.5 + half or 0.5 -
        // half to 1; with width 0.6 those are [0, 0.8] and [0.2, 1], picked by whether entering
        // matches the side pointing the positive way.
        boolean low = entering == forward;
        double from = low ? 0.0 : 0.5 - half;
        double to = low ? 0.5 + half : 1.0;
        // The door blocks when its span along the axis overlaps that range with strict bounds, so
        // a panel ending exactly at the range edge lets the body by.
        return shape.method_1105(along) > from && shape.method_1091(along) < to;
    }

    /** A shape less than half a block wide or deep. */
    public static boolean narrow(class_1922 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) return false;
        class_265 shape = state.method_26220(world, pos);
        if (shape.method_1110()) return false;
        double wide = shape.method_1105(class_2350.class_2351.field_11048) - shape.method_1091(class_2350.class_2351.field_11048);
        double deep = shape.method_1105(class_2350.class_2351.field_11051) - shape.method_1091(class_2350.class_2351.field_11051);
        // A shape only 0.125 deep counts as narrow even when it spans the full block width.
        return Math.min(wide, deep) < 0.5;
    }

    /** A shape with boxes topping out below its highest point. */
    public static boolean uneven(class_1922 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) return false;
        class_265 shape = state.method_26220(world, pos);
        if (shape.method_1110()) return false;
        double high = shape.method_1105(class_2350.class_2351.field_11052);
        // Any box topping more than 1e-6 below the highest point makes the shape uneven; a
        // single-box shape never is.
        for (class_238 part : shape.method_1090())
            if (part.field_1325 < high - 1e-6) return true;
        return false;
    }

    /**
     * Cells holding one of these blocks are refused by passable, enters, intrudes and holds,
     * regardless of their shape.
     */
    private static boolean hurts(class_2680 state) {
        return state.method_27852(class_2246.field_10343)
                || state.method_27852(class_2246.field_28682)
                || state.method_27852(class_2246.field_16999)
                || state.method_27852(class_2246.field_27879)
                || state.method_27852(class_2246.field_10036)
                || state.method_27852(class_2246.field_22089)
                || state.method_27852(class_2246.field_10027)
                || state.method_27852(class_2246.field_10316)
                || state.method_27852(class_2246.field_10422)
                || state.method_27852(class_2246.field_28048);
    }

    /** Whether the cell holds a harmful block or lava. */
    public static boolean ранит(class_1922 world, class_2338 cell) {
        class_2680 state = world.method_8320(cell);
        // Combines the harmful block list with lava in the cell, excluding air states.
        return !state.method_26215() && (hurts(state) || burning(world, cell));
    }

    /**
     * Used only by holds: these blocks are never stood on, though passable and enters do not
     * refuse them.
     */
    private static boolean burns(class_2680 state) {
        return state.method_27852(class_2246.field_10092)
                || state.method_27852(class_2246.field_17350)
                || state.method_27852(class_2246.field_23860)
                || state.method_27852(class_2246.field_10029)
                || state.method_27852(class_2246.field_21211);
    }
}
