/*
 * Runs a breadth-first search over standable cells around a start cell, bounded at 12 steps and
 * about 400 discovered cells, through the static factory of. The search fills three maps: steps
 * per cell, the parent each cell was reached from, and the set of cells whose parent chain passes
 * through the goal. Afterwards stepsTo reads distances, pathPast rebuilds a route back through the
 * parents, and sideStep looks for a cell beside an existing route. Every standability check uses
 * the same height given at construction.
 */
package net.jalvetra.friend.task;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.move.Terrain;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;

/**
 * Обход в ширину по клеткам, на которых можно стоять, от стартовой клетки.
 * Помнит, сколько шагов до каждой клетки, откуда в неё пришли и какие клетки
 * достигнуты через заданную цель.
 */
final class RoutePlanner {

    /** Наибольшее число шагов от старта. */
    static final int MAX_DEPTH = 12;
    /** Наибольшее число осмотренных клеток. */
    static final int MAX_CELLS = 400;

    private final class_1937 world;
    private final class_2338 start;
    private final double height;

    /** Клетка → число шагов от старта; -1 для недостигнутых. */
    private final Long2IntOpenHashMap steps = new Long2IntOpenHashMap();
    /** Клетка → клетка, из которой в неё пришли. */
    private final Long2LongOpenHashMap cameFrom = new Long2LongOpenHashMap();
    /** Клетки, путь к которым лежит через цель. */
    private final LongOpenHashSet viaTarget = new LongOpenHashSet();

    private RoutePlanner(class_1937 world, class_2338 start, double height) {
        this.world = world;
        this.start = start;
        this.height = height;
        // Unreached cells read as -1, which stepsTo passes straight back.
        steps.defaultReturnValue(-1);
    }

    /**
     * Обойти клетки от {@code start}, пока не кончатся глубина или лимит клеток,
     * отмечая те, что достигнуты через {@code goal}.
     */
    static RoutePlanner of(class_1937 world, class_2338 start, class_2338 goal,
            double height) {
        RoutePlanner pather = new RoutePlanner(world, start, height);
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        pather.steps.put(start.method_10063(), 0);
        queue.add(start);
        if (start.equals(goal)) pather.viaTarget.add(start.method_10063());
        // The cap counts discovered cells, not expanded ones; one expansion can add up to four, so
        // the map can reach 403.
        while (!queue.isEmpty() && pather.steps.size() < MAX_CELLS) {
            class_2338 cell = queue.poll();
            long key = cell.method_10063();
            int stepped = pather.steps.get(key);
            // Cells at depth 12 stay recorded but are not expanded, so no step count exceeds 12.
            if (stepped >= MAX_DEPTH) continue;
            for (class_2338 neighbor : neighbors(world, cell, height)) {
                long neighborKey = neighbor.method_10063();
                // The first discovery wins; since the queue is FIFO it carries the fewest steps.
                if (pather.steps.containsKey(neighborKey)) continue;
                pather.steps.put(neighborKey, stepped + 1);
                pather.cameFrom.put(neighborKey, key);
                // Marks pass down the search tree, so a cell is marked only if the goal lies on
                // its cameFrom chain.
                if (pather.viaTarget.contains(key) || neighbor.equals(goal)) pather.viaTarget.add(neighborKey);
                queue.add(neighbor);
            }
        }
        return pather;
    }

    /** Клетка у ног, ниже или выше, на которой можно стоять; {@code null}, если такой нет. */
    static class_2338 cellFor(class_1937 world, class_2338 goal, double height) {
        // Tried in order: the goal itself, then below it, then above it.
        for (class_2338 spot : List.of(goal, goal.method_10074(), goal.method_10084()))
            if (Terrain.standable(world, spot, height)) return spot;
        return null;
    }

    /**
     * Соседние клетки по четырём сторонам: на том же уровне, на ступень выше
     * (если над головой свободно) или на ступень ниже.
     */
    static List<class_2338> neighbors(class_1937 world, class_2338 cell, double height) {
        List<class_2338> out = new ArrayList<>(4);
        // Headroom two cells above is checked once and gates every step up.
        boolean clear = Terrain.passable(world, cell.method_10086(2));
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            class_2338 adjacent = cell.method_10093(dir);
            // At most one neighbor per direction, in priority level, then up, then down; a step
            // down also needs the adjacent cell and the one above it passable.
            if (Terrain.standable(world, adjacent, height)) out.add(adjacent);
            else if (clear && Terrain.standable(world, adjacent.method_10084(), height))
                out.add(adjacent.method_10084());
            else if (Terrain.passable(world, adjacent) && Terrain.passable(world, adjacent.method_10084())
                    && Terrain.standable(world, adjacent.method_10074(), height))
                out.add(adjacent.method_10074());
        }
        return out;
    }

    /** Число шагов до клетки или -1, если она не достигнута. */
    int stepsTo(class_2338 cell) {
        return steps.get(cell.method_10063());
    }

    /**
     * Путь от старта до самой дальней клетки, достигнутой через цель; при равной
     * дальности берётся та, что дальше по направлению {@code toward}. Пустой список,
     * если таких клеток нет.
     */
    List<class_2338> pathPast(class_243 toward) {
        long bestGoal = 0;
        int bestSteps = -1;
        double bestBearing = -Double.MAX_VALUE;
        // A near-zero toward uses field_1353 instead of normalizing a tiny vector.
        class_243 course = toward.method_1027() < 1.0E-6 ? class_243.field_1353 : toward.method_1029();
        for (long candidate : viaTarget) {
            int stepped = steps.get(candidate);
            class_2338 cell = class_2338.method_10092(candidate);
            // Horizontal offset projected on course: a cell 3 east and 1 north of start, with
            // course (1, 0, 0), gets 3.
            double bearing = (cell.method_10263() - start.method_10263()) * course.field_1352
                    + (cell.method_10260() - start.method_10260()) * course.field_1350;
            if (stepped > bestSteps || (stepped == bestSteps && bearing > bestBearing)) {
                bestSteps = stepped;
                bestBearing = bearing;
                bestGoal = candidate;
            }
        }
        // An empty viaTarget gives an empty list.
        if (bestSteps < 0) return List.of();
        // Путь собирается с конца по cameFrom.
        LinkedList<class_2338> читCellsBackward = new LinkedList<>();
        long cell = bestGoal;
        int safety = 0;
        // The safety counter caps the walk at MAX_DEPTH + 2 steps; if bestGoal is start itself,
        // the result is just [start].
        while (cell != start.method_10063() && safety++ <= MAX_DEPTH + 1) {
            читCellsBackward.addFirst(class_2338.method_10092(cell));
            cell = cameFrom.get(cell);
        }
        читCellsBackward.addFirst(start);
        return new ArrayList<>(читCellsBackward);
    }

    /**
     * Первая клетка в стороне от пути рядом с участком от {@code obstacleIndex} на
     * {@code howFar} шагов вперёд, не под сталактитом; {@code null}, если такой нет.
     */
    class_2338 sideStep(List<class_2338> route, int obstacleIndex, int howFar) {
        Set<class_2338> onRoute = new HashSet<>(route);
        // The range is clamped to the last route index and scanned in route order, so the earliest
        // qualifying cell is returned; an obstacleIndex past the end yields null.
        for (int i = obstacleIndex; i <= Math.min(obstacleIndex + howFar, route.size() - 1); i++)
            for (class_2338 plausible : neighbors(world, route.get(i), height))
                if (!onRoute.contains(plausible) && !Теснота.подСталактитом(world, plausible))
                    return plausible;
        return null;
    }
}
