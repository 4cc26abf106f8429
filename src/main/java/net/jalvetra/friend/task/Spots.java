/*
 * Picks positions an entity can stand on. ground scans one column outward from a starting height,
 * trying below before above at each step, and returns the first standable cell; wander and near
 * feed it columns, wander sampling random points in a ring and near scanning every cell in a ring
 * to keep the one closest to a target. aside shuffles fixed offsets and takes the first whose
 * cells pass clear and even, which demand the same foot height as the current floor. Every path
 * asks Columns first, so cells in unloaded chunks are never read.
 */
package net.jalvetra.friend.task;

import java.util.function.Predicate;

import net.jalvetra.friend.move.Terrain;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * Finding standable spots: random ones in a ring, the nearest one in a ring,
 * and a free spot right beside an entity. Only loaded columns are considered.
 */
public final class Spots {

    private Spots() {}

    /** Whether the chunk holding a column is loaded. */
    @FunctionalInterface
    public interface Columns {
        boolean loaded(int x, int z);
    }

    public static Columns of(class_1937 level) {
        // The right shift by four floors negative coordinates as well, so x = -1 maps to chunk -1,
        // not 0.
        return (x, z) -> level.method_8398().method_21730(x >> 4, z >> 4) != null;
    }

    /**
     * A random standable spot in a ring of radii around {@code who} that stays
     * within {@code room} of the player, or {@code null} after {@code tries} misses.
     */
    static class_2338 wander(class_1922 level, Columns columns, class_1297 who, class_243 player,
                             double least, double most, double room, int tries, int span) {
        class_5819 random = who.method_59922();
        for (int attempt = 0; attempt < tries; attempt++) {
            double angle = random.method_43058() * 2.0 * Math.PI;
            // Angle and radius are uniform, so a sample's distance from who starts out between
            // least and most.
            double reach = least + random.method_43058() * (most - least);
            int x = class_3532.method_15357(who.method_23317() + Math.cos(angle) * reach);
            int z = class_3532.method_15357(who.method_23321() + Math.sin(angle) * reach);

            // Flooring to a block and measuring from its centre can push the distance out of the
            // ring, e.g. least 4 with reach 4.0 may land on a block whose centre is about 3.6
            // away, so the ring is checked again.
            double fromHere = Math.hypot(x + 0.5 - who.method_23317(), z + 0.5 - who.method_23321());
            if (fromHere < least || fromHere > most) continue;
            // A cheap flat check against the player before any block is read.
            if (Math.hypot(x + 0.5 - player.field_1352, z + 0.5 - player.field_1350) > room) continue;
            if (!columns.loaded(x, z)) continue;

            // span serves as both the downward and upward search limit, so the result may be up to
            // span blocks above or below who.
            class_2338 at = ground(level, x, z, who.method_31478(), span, span, who.method_17682());
            // room is checked again once ground has fixed the height, since a vertical offset can
            // carry the spot out of range.
            if (at != null && class_243.method_24955(at).method_1022(player) <= room) return at;
        }
        // Also reached at once when tries is zero.
        return null;
    }

    /**
     * The standable spot in a ring around {@code centre} that is nearest to {@code from}.
     */
    public static class_2338 near(class_1922 level, Columns columns, class_2338 centre,
                                  int inner, int outer, int down, int up, class_2338 from, double height) {
        return near(level, columns, centre, inner, outer, down, up, from, height, spot -> true);
    }

    /**
     * The nearest spot that the given condition also accepts.
     */
    public static class_2338 near(class_1922 level, Columns columns, class_2338 centre,
                                  int inner, int outer, int down, int up, class_2338 from, double height,
                                  Predicate<class_2338> годится) {
        class_2338 best = null;
        // score holds the best value of s so far; lower wins.
        double score = Double.MAX_VALUE;
        for (int dx = -outer; dx <= outer; dx++) {
            for (int dz = -outer; dz <= outer; dz++) {
                int radialSq = dx * dx + dz * dz;
                // Keeps cells whose squared offset lies between inner² and outer², e.g. inner 2,
                // outer 3 keeps (3,0) at 9 but drops (1,1) at 2 and (2,3) at 13; inner 0 admits
                // the centre itself.
                if (radialSq < inner * inner || radialSq > outer * outer) continue;

                int x = centre.method_10263() + dx;
                int z = centre.method_10260() + dz;
                if (!columns.loaded(x, z)) continue;

                class_2338 spot = ground(level, x, z, centre.method_10264(), down, up, height);
                if (spot == null) continue;

                double s = spot.method_10262(from);
                // Skipping on >= keeps the first spot found among ties, and means годится runs
                // only for spots that would improve on the best.
                if (s >= score) continue;
                if (!годится.test(spot)) continue;

                score = s;
                best = spot;
            }
        }
        // null when no cell qualifies, e.g. every column unloaded or outer below inner.
        return best;
    }

    /** Offsets tried when stepping aside; they are tried in random order. */
    private static final int[][] ASIDE = {
            {1,0}, {-1,0}, {0,1}, {0,-1},          // one block straight
            {2,0}, {-2,0}, {0,2}, {0,-2},          // two blocks straight
            {1,1}, {1,-1}, {-1,1}, {-1,-1}          // diagonals
    };

    /**
     * A clear spot on the same floor level next to {@code who}, or {@code null}
     * when none is free or {@code who} stands in water or on something climbable.
     */
    static class_2338 aside(class_1922 level, Columns columns, class_1297 who) {
        class_2338 here = who.method_24515();
        class_2680 under = level.method_8320(here);
        if (Terrain.wet(under) || Terrain.climbable(under)) return null;

        double floor = Terrain.footHeight(level, here, under);
        double height = who.method_17682();

        class_5819 random = who.method_59922();
        // Builds a shuffled index order by swapping each slot i with a slot j drawn from
        // random.method_43048(i + 1), so ASIDE itself stays untouched.
        int[] order = new int[ASIDE.length];
        for (int i = 0; i < order.length; i++) order[i] = i;
        for (int i = order.length - 1; i > 0; i--) {
            int j = random.method_43048(i + 1);
            int swap = order[i]; order[i] = order[j]; order[j] = swap;
        }
        for (int index : order) {
            int dx = ASIDE[index][0], dz = ASIDE[index][1];
            // The step keeps y unchanged; the first clear offset in the shuffled order wins.
            if (clear(level, columns, here, dx, dz, floor, height)) return here.method_10069(dx, 0, dz);
        }
        return null;
    }

    /**
     * A diagonal squeezes past the cutting corner, so checking the destination
     * alone isn't enough: each cardinal neighbour it clips has to be clear too.
     */
    private static boolean clear(class_1922 level, Columns columns, class_2338 here,
                                 int dx, int dz, double floor, double height) {
        // E.g. (1,-1) needs (1,0), (0,-1) and (1,-1) all even.
        if (dx != 0 && dz != 0) {
            return even(level, columns, here.method_10069(dx, 0, 0), floor, height)
                    && even(level, columns, here.method_10069(0, 0, dz), floor, height)
                    && even(level, columns, here.method_10069(dx, 0, dz), floor, height);
        }
        // A two-block step also needs the block in between to be clear.
        if ((Math.abs(dx) == 2 || Math.abs(dz) == 2)
                && !even(level, columns, here.method_10069(dx / 2, 0, dz / 2), floor, height)) {
            return false;
        }
        return even(level, columns, here.method_10069(dx, 0, dz), floor, height);
    }

    /** Loaded, and standable, and level with the ground underfoot. */
    private static boolean even(class_1922 level, Columns columns, class_2338 cell, double floor, double height) {
        // Loaded is checked first so that no block state is read from an unloaded column.
        if (!columns.loaded(cell.method_10263(), cell.method_10260())) return false;
        var state = level.method_8320(cell);
        // Water, climbables, gates, plates and class_2323 blocks are never chosen as a place to
        // step aside to.
        if (Terrain.wet(state) || Terrain.climbable(state) || Terrain.openableGate(state)
                || Terrain.plate(state) || state.method_26204() instanceof class_2323) return false;
        if (!Terrain.standable(level, cell, height, state)) return false;
        // The foot height must match the current floor.
        return Math.abs(Terrain.footHeight(level, cell, state) - floor) < 0.01;
    }

    /** A standable spot at this column, nearest to aroundY first, or {@code null} if there is none. */
    public static class_2338 ground(class_1922 level, int x, int z, int aroundY,
                                    int down, int up, double height) {
        // The loop runs to the larger limit and the check below trims the shorter side, e.g. down
        // 1, up 3 tries dy 0, -1, 1, 2, 3.
        int most = Math.max(down, up);
        for (int step = 0; step <= most; step++) {
            for (int sign = -1; sign <= 1; sign += 2) {
                if (step == 0 && sign > 0) continue; // step zero is tried only once
                int dy = step * sign;
                if (dy < -down || dy > up) continue;
                int y = aroundY + dy;
                // Heights for which level.method_31601(y) holds are skipped without reading a
                // block.
                if (level.method_31601(y)) continue;
                class_2338 feet = new class_2338(x, y, z);
                var state = level.method_8320(feet);
                // Wet and climbable cells are passed over even when standable, so the search
                // continues to the next height.
                if (Terrain.wet(state)) continue;
                if (Terrain.climbable(state)) continue;
                if (Terrain.standable(level, feet, height, state)) return feet;
            }
        }
        return null;
    }

}
