/*
 * Runs a cheapest-first search outward from start for a nearby cell whose Hazard body score
 * reaches enough. It searches with a lighter body that cannot dig or lay blocks, so escape routes
 * never change the world. When the start is burning, fire and flowing lava around it are hidden by
 * wrapping the level in Carved. Nodes are expanded until the goal is met, the queue empties or the
 * node limit is hit, and the path is then rebuilt from parent links into a Route.
 */
package net.jalvetra.friend.move;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3486;

/**
 * Поиск ближайшего безопасного места рядом: первой клетки, где {@link Hazard#body} не меньше
 * {@code enough}. Если такой не нашлось — самой безопасной из просмотренных, если она лучше
 * исходной.
 */
public final class Escape {

    private static final int NODES = 800;
    private static final int RADIUS = 10;

    private Escape() {
    }

    public static Route find(class_1922 level, class_2338 start, Moves.Body body, Heat heat) {
        // Default goal score of 5 with the standard radius and node limits.
        return find(level, start, body, heat, 5);
    }

    public static Route find(class_1922 level, class_2338 start, Moves.Body body,
                             Hazard heat, int enough) {
        return find(level, start, body, heat, enough, RADIUS, NODES);
    }

    public static Route find(class_1922 level, class_2338 start, Moves.Body body,
                             Hazard heat, int enough, int радиус, int клеток) {
        return find(level, start, body, heat, enough, радиус, клеток, Set.of());
    }

    public static Route find(class_1922 level, class_2338 start, Moves.Body body, Hazard heat,
                             int enough, int радиус, int клеток, Set<Router.Leap> нельзя) {
        // Убегаем без копания и стройки.
        Moves.Body light = new Moves.Body(body.walkCost(), body.stepHeight(), body.height(), false,
                body.width(), body.honest(), body.airKeep(), Moves.Digging.NO, Moves.Laying.NO, false);

        // Если стоим в огне, горящие клетки у ног и огонь с текущей лавой вокруг поиск
        // видит пустыми, чтобы из них можно было выйти.
        Set<class_2338> burning = new HashSet<>();
        // Only the feet cell and the cell above decide whether the start counts as burning.
        for (var cell : java.util.List.of(start, start.method_10084())) {
            if (Terrain.burning(level, cell) || level.method_8320(cell).method_27852(class_2246.field_10036)
                    || level.method_8320(cell).method_27852(class_2246.field_22089)
                    || Terrain.litCampfire(level.method_8320(cell))) {
                // Positions are made immutable before storing, because set keys must not change.
                burning.add(cell.method_10062());
            }
        }
        if (!burning.isEmpty()) {
            // The box reaches three blocks sideways, one down and two up from start, so fire and
            // lava flows beside the way out are hidden too.
            for (var cell : class_2338.method_10097(start.method_10069(-3, -1, -3), start.method_10069(3, 2, 3))) {
                var fluid = level.method_8316(cell);
                boolean flowing = fluid.method_15767(class_3486.field_15518) && !fluid.method_15771();
                if (flowing || level.method_8320(cell).method_27852(class_2246.field_10036)
                        || level.method_8320(cell).method_27852(class_2246.field_22089)) {
                    burning.add(cell.method_10062());
                }
            }
            level = new Carved(level, burning);
        }

        var open = new PriorityQueue<Node>(Comparator.comparingDouble(Node::cost));
        var best = new HashMap<class_2338, Double>();
        var moves = new ArrayList<Move>(16);

        var first = new Node(start, 0, null, null);
        open.add(first);
        best.put(start, 0.0);

        int startHeat = heat.body(start);

        Node warmer = null;
        int warmerHeat = startHeat;
        int visited = 0;

        while (!open.isEmpty() && visited < клеток) {
            var node = open.poll();
            // The queue can hold outdated entries for a cell; only the entry matching the best
            // known cost is expanded, and only expanded entries count toward клеток.
            if (node.cost() > best.get(node.pos())) {
                continue;
            }
            visited++;

            int here = heat.body(node.pos());
            // The start never counts as a goal or as a fallback, even if it already scores well.
            if (node != first && here >= enough) {
                return route(node, visited);
            }
            // warmer keeps the best cell that is strictly safer than the start, so a cell only as
            // safe as the start gives no fallback.
            if (node != first && here > warmerHeat) {
                warmer = node;
                warmerHeat = here;
            }

            moves.clear();
            Moves.from(level, node.pos(), light, moves);
            for (var move : moves) {
                // Без прыжков и падений и мимо запрещённых перескоков.
                if (move.kind() == Move.Kind.JUMP || move.kind() == Move.Kind.DROP
                        || !нельзя.isEmpty() && нельзя.contains(
                                new net.jalvetra.friend.move.Router.Leap(move.from(), move.to()))) {
                    continue;
                }
                // Cells beyond радиус from start are never entered, which bounds the search area.
                if (!start.method_19771(move.to(), радиус)) {
                    continue;
                }
                // The hazard toll is charged on the destination cell and scaled by the light
                // body's walk cost.
                double cost = node.cost() + move.cost() + heat.toll(move.to(), light.walkCost());
                var prev = best.get(move.to());
                // Only a strictly cheaper arrival replaces a recorded cost, so a tie keeps the
                // first path found.
                if (prev != null && prev <= cost) {
                    continue;
                }
                best.put(move.to(), cost);
                open.add(new Node(move.to(), cost, node, move));
            }
        }

        // If no cell reaches the goal, the best improvement is returned and is still marked
        // reached.
        return warmer == null ? Route.NONE : route(warmer, visited);
    }

    private static Route route(Node end, int visited) {
        var moves = new ArrayList<Move>();
        // Follows parent links back to the start node, whose move is null, then reverses them into
        // start-to-end order.
        for (var n = end; n.move() != null; n = n.parent()) {
            moves.add(n.move());
        }
        Collections.reverse(moves);
        return new Route(moves, true, visited, false, 0);
    }

    private record Node(class_2338 pos, double cost, Node parent, Move move) {
    }
}
