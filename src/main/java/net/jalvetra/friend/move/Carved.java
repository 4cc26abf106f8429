/*
 * Wraps a level view and overrides block state, fluid state and block entity reads for three
 * position sets. Everything else, including the height bounds, goes to the wrapped view. The
 * checks run laid, then drained, then gone, so a cell in several sets takes the first match.
 * Escape uses this class to make burning cells passable during its search.
 */
package net.jalvetra.friend.move;

import java.util.Set;

import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_3612;

/**
 * Вид на мир с правками: снятые блоки становятся воздухом (или водой, если там была
 * вода), положенные — заданным блоком, осушенные — воздухом без жидкости.
 */
public final class Carved implements class_1922 {

    private final class_1922 under;
    /**
     * The sets are stored as passed in, so later changes by their owner show up in reads.
     */
    private final Set<class_2338> gone;
    private final Set<class_2338> laid;
    private final class_2680 brick;
    private final Set<class_2338> drained;

    public Carved(class_1922 under, Set<class_2338> gone) {
        // laid is empty here, so its branch is always skipped and the null brick is never
        // returned.
        this(under, gone, Set.of(), null);
    }

    Carved(class_1922 under, Set<class_2338> gone, Set<class_2338> laid, class_2680 brick) {
        this(under, gone, laid, brick, Set.of());
    }

    Carved(class_1922 under, Set<class_2338> gone, Set<class_2338> laid, class_2680 brick,
           Set<class_2338> drained) {
        this.under = under;
        this.gone = gone;
        this.laid = laid;
        this.brick = brick;
        this.drained = drained;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        if (!laid.isEmpty() && laid.contains(pos)) {
            return brick;
        }
        if (!drained.isEmpty() && drained.contains(pos)) {
            return class_2246.field_10124.method_9564();
        }
        if (gone.contains(pos)) {
            // A removed cell that held water reads as water rather than air, so clearing a block
            // under water does not create a dry pocket.
            return soaked(pos) ? class_2246.field_10382.method_9564() : class_2246.field_10124.method_9564();
        }
        return under.method_8320(pos);
    }

    /** Была ли в клетке вода. */
    private boolean soaked(class_2338 pos) {
        return under.method_8316(pos).method_15767(class_3486.field_15517);
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        if (!laid.isEmpty() && laid.contains(pos)) {
            return brick.method_26227();
        }
        if (!drained.isEmpty() && drained.contains(pos)) {
            return class_3612.field_15906.method_15785();
        }
        if (gone.contains(pos)) {
            // Fluid reads follow the same order and rules as the state reads above, so both views
            // of a cell agree.
            return soaked(pos) ? class_3612.field_15910.method_15729(false) : class_3612.field_15906.method_15785();
        }
        return under.method_8316(pos);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        if (!laid.isEmpty() && laid.contains(pos)) {
            // Laid and removed cells report no block entity.
            return null;
        }
        return gone.contains(pos) ? null : under.method_8321(pos);
    }

    @Override
    public int method_31605() {
        return under.method_31605();
    }

    @Override
    public int method_31607() {
        return under.method_31607();
    }
}
