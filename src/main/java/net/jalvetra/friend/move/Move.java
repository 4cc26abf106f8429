/*
 * Immutable step between two cells that carries its cost, its kind and the cells that must be
 * broken for it.
 */
package net.jalvetra.friend.move;

import java.util.List;

import net.minecraft.class_2338;

/**
 * Один шаг от клетки к клетке: цена, вид шага и блоки, которые для него надо сломать.
 */
public record Move(class_2338 from, class_2338 to, double cost, Move.Kind kind, List<class_2338> breaks) {

    public Move(class_2338 from, class_2338 to, double cost, Kind kind) {
        this(from, to, cost, kind, List.of());
    }

    public Move breaking(List<class_2338> cells) {
        // Copies the given cells so later changes to the caller's list do not reach the move.
        return new Move(from, to, cost, kind, cells.isEmpty() ? List.of() : List.copyOf(cells));
    }

    public enum Kind {
        WALK,
        DIAGONAL,
        ASCEND,
        DESCEND,
        JUMP,
        DROP,
        DIG,
        DOOR,
        SWIM,
        LADDER,
        BRIDGE,
        PILLAR,
        STEP_OUT,
        DRY_SHAFT
    }
}
