/*
 * Holds a found path's moves together with the search counters, and offers read helpers, splicing
 * and a readable reason for how the search ended.
 */
package net.jalvetra.friend.move;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;

/** Найденный путь и итог поиска. */
public record Route(List<Move> moves, boolean reached, int visited, boolean exhausted, int clipped) {

    public static final Route NONE = new Route(List.of(), false, 0, false, 0);

    /** Почему поиск закончился так, как закончился. */
    public String why() {
        // Reasons are checked in a fixed order: success, then clipping, then exhaustion, and only
        // after those the work limit.
        if (reached) {
            return "дошёл";
        }
        if (clipped > 0) {
            return "уперся в предел разбега (" + clipped + " клеток за краем)";
        }
        if (exhausted) {
            return "обшарил всё достижимое — дороги правда нет";
        }
        return "кончился лимит работы (" + visited + " клеток)";
    }

    /** Пристыковывает к концу этого пути шаги {@code tail}, начиная с шага {@code from}. */
    public Route splice(Route tail, int from) {
        // Example: 3 own moves, a tail of 5 and from 2 give 6 moves, while a from past the tail's
        // end adds nothing. The result takes reached from the tail but keeps this route's
        // counters.
        var together = new ArrayList<Move>(moves.size() + Math.max(0, tail.size() - from));
        together.addAll(moves);
        for (int i = from; i < tail.size(); i++) {
            together.add(tail.move(i));
        }
        return new Route(List.copyOf(together), tail.reached(), visited, exhausted, clipped);
    }

    public boolean isEmpty() {
        return moves.isEmpty();
    }

    public int size() {
        return moves.size();
    }

    public Move move(int index) {
        return moves.get(index);
    }

    public class_2338 target(int index) {
        return moves.get(index).to();
    }

    public List<class_2338> positions() {
        var points = new ArrayList<class_2338>(moves.size() + 1);
        // n moves give n+1 points, starting with the first move's origin; an empty route gives an
        // empty list.
        if (!moves.isEmpty()) {
            points.add(moves.get(0).from());
        }
        for (var move : moves) {
            points.add(move.to());
        }
        return points;
    }

    /** Суммарная цена всех шагов. */
    public double cost() {
        double total = 0;
        for (var move : moves) {
            total += move.cost();
        }
        return total;
    }
}
