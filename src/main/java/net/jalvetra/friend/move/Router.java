/*
 * Runs a weighted A* search from a start cell to a goal cell, where each reached cell carries its
 * own sets of blocks dug, laid and drained on the cheapest path found to it. A Search is built by
 * begin, can be tuned through avoid, sticky, cap, pull and pending, then is worked by grind, think
 * or thinkUpTo. Each of those pops the cheapest frontier Step and calls open, which asks Moves for
 * the moves out of that cell and passes each to relax to price it into best, cameFrom and the
 * per-cell sets. open also tracks the closest cells and one aim per GREED weight, so route and
 * aiming can hand build a partial path when the goal is never reached.
 */
package net.jalvetra.friend.move;

import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3486;

/**
 * 3D A* across the loaded world, walking between cells as {@link Moves}.
 *
 * <p>The frontier is ordered by {@code cost + pull·heuristic}. Blocks broken,
 * laid or drained along a move live in the search state and are overlaid into
 * a {@link Carved} view.</p>
 *
 * <p>A snapshot's unloaded cells read as a solid block.</p>
 */
public final class Router {

    /**
     * Default cap on opened cells, which cap can replace per search; every expansion loop stops
     * once visited reaches it.
     */
    private static final int MAX_NODES = 10_000;
    /**
     * A cell that fails method_19771 against the start with this radius is counted in clipped and
     * gives no moves.
     */
    private static final int MAX_RADIUS = 512;
    /** Weights on the remaining distance when picking aims. */
    private static final double[] GREED = {1.5, 2, 2.5, 3, 4, 5, 10};

    /** A candidate end this close to the start is not worth walking to. */
    private static final double MIN_STEP = 5;

    /** Radius around the goal where every cell passes the sky check, when the goal is open to the sky. */
    public static final int ДАЛЕКО = 200;
    /** Horizontal distance to the goal beyond which cells are ranked by horizontal distance. */
    static final double ПО_ЗЕМЛЕ_ДАЛЬШЕ = 32.0;
    /** The sky-check radius around the goal when the goal is under cover. */
    public static final int БЛИЗКО = 30;

    /**
     * A directed leg: record equality matches both ends in order, so banning a leg still allows
     * the same pair in reverse.
     */
    public record Leap(class_2338 from, class_2338 to) {}

    /** Told of each cell the search opens and what was paid to reach it. */
    public interface Watcher { void opened(class_2338 pos, double paid); }

    private Router() {}

    public static Route find(class_1922 level, class_2338 start, class_2338 target, Moves.Body body) {
        return find(level, start, target, body, null);
    }

    /**
     * Runs the whole search in one go, with no clock, and returns the goal route or the best
     * partial one.
     */
    public static Route find(class_1922 level, class_2338 start, class_2338 target, Moves.Body body, Watcher watcher) {
        Search search = begin(level, start, target, body, watcher);
        search.grind();
        return search.route();
    }

    /** A search that can be worked in bounded slices. */
    public static Search begin(class_1922 level, class_2338 start, class_2338 target, Moves.Body body) {
        return begin(level, start, target, body, null);
    }

    public static Search begin(class_1922 level, class_2338 start, class_2338 target, Moves.Body body, Watcher watcher) {
        return new Search(level, start, target, body, watcher);
    }

    /**
     * One search, openable in bounded slices so no single tick has to swallow
     * the whole thing.
     */
    public static final class Search {

        private final class_1922 level;
        private final class_2338 start, target;
        private final Moves.Body body;
        private final Watcher watcher;

        /**
         * Lowest cost found so far to each cell; a cell may sit in the queue several times while
         * this value drops.
         */
        private final Map<class_2338, Double> best = new HashMap<>();
        /**
         * The move that reached each cell at its best cost; build follows these links back to the
         * start.
         */
        private final Map<class_2338, Move> cameFrom = new HashMap<>();
        /**
         * Expanded cells: open drops stale queue entries for them and relax ignores moves into
         * them.
         */
        private final java.util.Set<class_2338> done = new java.util.HashSet<>();
        // Per reached cell: the blocks dug and laid on the way there. A set is
        // shared with the previous cell until a move changes it.
        private final Map<class_2338, java.util.Set<class_2338>> carved = new HashMap<>();
        private final Map<class_2338, java.util.Set<class_2338>> laid = new HashMap<>();
        /** Cells dried out along the way, kept apart like the above. */
        private final Map<class_2338, java.util.Set<class_2338>> drained = new HashMap<>();
        /**
         * Ordered by estimate alone, so equal estimates come out in no fixed order.
         */
        private final PriorityQueue<Step> queue
                = new PriorityQueue<>(java.util.Comparator.comparingDouble(Step::estimate));
        // Scratch lists reused for each opened cell: its moves, and the cells
        // a walking move digs.
        private final java.util.List<Move> moves = new java.util.ArrayList<>(12);
        /**
         * Because this list is reused, relax must finish with the cells it holds before the next
         * move is relaxed.
         */
        private final java.util.List<class_2338> cells = new java.util.ArrayList<>(4);

        // Closest opened cell to the goal among those passing the sky check.
        private class_2338 closest;
        /**
         * Compared against open's nearer value: horizontal distance plus a tiny cost term for a
         * far goal, straight-line distance otherwise.
         */
        private double closestDistance = Double.MAX_VALUE;

        /**
         * The best cell for each weight in {@link #GREED}: cost paid plus the
         * weight times the remaining walk, among cells passing the sky check.
         */
        private final class_2338[] aim = new class_2338[GREED.length];
        private final double[] aimScore = new double[GREED.length];

        /** The same, without the sky check. */
        private final class_2338[] aimAny = new class_2338[GREED.length];
        private final double[] aimAnyScore = new double[GREED.length];

        /** Closest to the goal expanded at all, covered or not. */
        private class_2338 closestAny;
        private double closestAnyDistance = Double.MAX_VALUE;

        /**
         * Whether the goal is far enough to rank cells by horizontal distance.
         * {@code topRadius} is -2 until the goal's column has been checked
         * against the sky.
         */
        private final boolean onGround;
        /**
         * Set once, on the first sky check, to БЛИЗКО or ДАЛЕКО and reused after that.
         */
        private int topRadius = -2;
        /**
         * Counts expanded cells only; stale pops are not counted. The node cap and thinkUpTo both
         * compare against it.
         */
        private int visited;
        /** Opened cells beyond {@link #MAX_RADIUS} of the start, left unexpanded. */
        private int clipped;

        private int nodes = MAX_NODES;

        /** Cells whose move cost is scaled by {@code stickyOff}. */
        private java.util.Set<class_2338> sticky = java.util.Set.of();
        /**
         * Scales only the move's own cost, not the tolls: with 0.5, a move costing 2.0 onto a
         * sticky cell pays 1.0.
         */
        private double stickyOff = 1.0;

        /**
         * Legs to leave out of the graph for this call only -- see
         * {@link #avoid}.
         */
        private java.util.Set<Leap> avoid = java.util.Set.of();

        /** Per-cell tolls for this level. */
        private final Heat heat;

        /**
         * Horizontal jump length from which a careful body checks the gap
         * beneath, see {@link #deepGap}.
         */
        private static final double LONG_LEAP = 2.5;

        /** Whether the goal has been reached. */
        private boolean reached;
        /** Whether the search has finished. */
        private boolean over;

        /**
         * Whether a long jump passes over a column with nothing to land on
         * within four blocks below.
         */
        private boolean deepGap(class_1922 here, Move move) {
            // Only the horizontal offset decides whether the jump is long; a height difference
            // does not count.
            class_2338 from = move.from(), to = move.to();
            double dx = to.method_10263() - from.method_10263(), dz = to.method_10260() - from.method_10260();
            // For example, a jump 2 across and 1 sideways measures about 2.24 and is never
            // checked, while a jump 3 straight ahead is.
            if (Math.sqrt(dx*dx + dz*dz) < LONG_LEAP) return false;
            // Cells between the two, sampled every half block at the higher
            // of the two feet, each with a column of four beneath.
            int steps = (int) Math.ceil(Math.sqrt(dx*dx + dz*dz) * 2);
            int y = Math.max(from.method_10264(), to.method_10264());
            // Samples run from i = 1 to steps − 1, leaving out both ends. For a straight 3-block
            // jump, steps is 6, and the samples fall at 1.0 to 3.0 blocks past the start's corner.
            // The last sample is in the landing column and is skipped, so each of the two middle
            // columns is tested twice.
            for (int i = 1; i < steps; i++) {
                double t = (double) i / steps;
                class_2338 cell = class_2338.method_49637(
                        from.method_10263() + 0.5 + dx * t, y, from.method_10260() + 0.5 + dz * t);
                if (cell.method_10263() == from.method_10263() && cell.method_10260() == from.method_10260()
                        || cell.method_10263() == to.method_10263() && cell.method_10260() == to.method_10260()) continue;
                boolean floor = false;
                // A sample has floor if any of the four cells below has a non-empty shape or
                // counts as wet for Terrain.wet; the loop stops at the first one found.
                for (int d = 1; d <= 4 && !floor; d++) {
                    class_2338 below = cell.method_10087(d);
                    floor = !here.method_8320(below).method_26220(here, below).method_1110()
                            || Terrain.wet(here, below);
                }
                // One sampled column without floor is enough to reject the whole jump.
                if (!floor) return true;
            }
            return false;
        }

        /**
         * The heat tolls of the cells a jump or drop passes over, each cell
         * counted once. The landing is left out: {@link #relax} prices it.
         */
        private double overHeat(Move move) {
            // Only airborne moves pass over cells between their ends; other kinds add nothing
            // here.
            if (move.kind() != Move.Kind.JUMP && move.kind() != Move.Kind.DROP) return 0;
            class_2338 from = move.from(), to = move.to();
            double dx = to.method_10263() - from.method_10263(), dz = to.method_10260() - from.method_10260();
            int steps = (int) Math.ceil(Math.sqrt(dx*dx + dz*dz) * 2);
            int y = Math.max(from.method_10264(), to.method_10264());
            class_2338 last = from;
            double sum = 0;
            for (int i = 1; i < steps; i++) {
                double t = (double) i / steps;
                // The same cell every half block gives: a whole step is costed
                // once, not once per half of it.
                class_2338 cell = class_2338.method_49637(
                        from.method_10263() + 0.5 + dx * t, y, from.method_10260() + 0.5 + dz * t);
                // Half-block samples along a straight line revisit a cell only one after another,
                // so comparing with the previous cell is enough to count each cell once.
                if (cell.equals(last) || cell.equals(to)
                        || cell.method_10263() == from.method_10263() && cell.method_10260() == from.method_10260()) continue;
                last = cell;
                // Each crossed cell is tolled at the body's walk cost; a straight 3-block jump
                // adds the tolls of its two middle cells once each.
                sum += heat.toll(cell, body.walkCost());
            }
            return sum;
        }

        Search(class_1922 level, class_2338 start, class_2338 target, Moves.Body body, Watcher watcher) {
            this.level = level;
            this.start = start;
            this.target = target;
            this.body = body;
            this.watcher = watcher;
            this.closest = start;
            this.closestAny = start;
            // onGround is fixed here: a goal 40 blocks away across the ground ranks ends by
            // horizontal distance, while one 20 blocks away uses straight-line distance.
            this.onGround = Math.hypot(target.method_10263() - start.method_10263(),
                    target.method_10260() - start.method_10260()) > ПО_ЗЕМЛЕ_ДАЛЬШЕ;
            this.heat = Heat.of(level);
            // A start equal to the goal ends the search at once, with nothing queued and reached
            // left false; route then answers Route.NONE.
            if (start.equals(target)) {
                over = true;
                return;
            }
            best.put(start, 0.0);
            // The start's sets stay empty unless pending replaces them.
            carved.put(start, java.util.Set.of());
            laid.put(start, java.util.Set.of());
            drained.put(start, java.util.Set.of());
            // The start is queued at its plain heuristic; pull weights only the steps relax adds.
            queue.add(new Step(start, heuristic(start, target, body)));
            java.util.Arrays.fill(aimScore, Double.MAX_VALUE);
            java.util.Arrays.fill(aimAnyScore, Double.MAX_VALUE);
        }

        /** Keep these legs out of the graph: they have failed from here. */
        public Search avoid(java.util.Set<Leap> banned) {
            // The set is kept as given, not copied, so later changes to it affect the moves relax
            // accepts.
            this.avoid = banned;
            return this;
        }

        /** Make this route the preference: its cells cost a fraction. */
        public Search sticky(java.util.Set<class_2338> cells, double off) {
            // Kept as given, like avoid; only the move's own cost is scaled, in relax.
            this.sticky = cells;
            this.stickyOff = off;
            return this;
        }

        /** The most cells this search may open. */
        public Search cap(int limit) {
            this.nodes = limit;
            return this;
        }

        /** Weight of the heuristic in the frontier order. */
        public Search pull(double weight) {
            // Above 1 the frontier leans greedily toward the goal and may settle for costlier
            // routes; 0 orders by cost alone.
            this.pull = weight;
            return this;
        }

        /**
         * The default of 1 gives ordinary A* ordering.
         */
        private double pull = 1;

        /** The body with laying turned off, for cells where the laying stock is used up; built once. */
        private Moves.Body spent;

        public boolean done() { return over; }
        public boolean reached() { return reached; }
        public int visited() { return visited; }

        /** Expand until the goal, an empty frontier or the node cap. */
        public boolean grind() { return run(false, 0); }

        /** Expand for at most this long; false means there is more search left. */
        public boolean think(double millis) {
            // The clock is read before each open, so one slice can overrun its budget by the time
            // of a single expansion.
            return run(true, System.nanoTime() + (long) (millis * 1e6));
        }

        /** Expand until this many cells have been opened, whatever the clock says. */
        public boolean thinkUpTo(int cells) {
            // cells is compared with the running visited total, not a count for this call, so
            // calling again with the same number opens nothing more.
            if (over) return true;
            while (!queue.isEmpty() && visited < nodes && visited < cells) {
                if (open()) {
                    over = true;
                    reached = true;
                    return true;
                }
            }
            // The search ends only on an empty frontier or the cap; stopping at cells leaves it
            // open for later calls.
            if (queue.isEmpty() || visited >= nodes) return over = true;
            return false;
        }

        private boolean run(boolean timed, long until) {
            if (over) return true;
            while (!queue.isEmpty() && visited < nodes) {
                if (timed && System.nanoTime() >= until) return false;
                if (open()) {
                    over = true;
                    reached = true;
                    return true;
                }
            }
            // The frontier ran dry or the cap was hit without reaching the goal; route and aiming
            // then give partial results.
            return over = true;
        }

        /** Closes one cell and relaxes every move out of it. True when the cell is the goal. */
        private boolean open() {
            // Every caller checks that the queue is not empty before calling, so poll always
            // returns a step.
            Step step = queue.poll();
            // relax queues a cell again whenever it finds a cheaper cost, so only the first and
            // cheapest pop is expanded; later pops return here without counting.
            if (!done.add(step.pos())) return false;
            visited++;
            if (watcher != null) {
                Double paidHere = best.get(step.pos());
                watcher.opened(step.pos(), paidHere == null ? 0 : paidHere);
            }
            // The goal is tested before any ranking, so it never becomes a closest end or an aim.
            if (step.pos().equals(target)) return true;
            double distance = Math.sqrt(step.pos().method_10262(target));
            java.util.Set<class_2338> gone = carved.get(step.pos());
            java.util.Set<class_2338> put = laid.get(step.pos());
            java.util.Set<class_2338> dry = drained.get(step.pos());
            // This view, built from the cell's own sets, is what the sky check, the move generator
            // and relax see, so dug and laid blocks act as real ones.
            class_1922 here = view(gone, put, dry);
            if (!Terrain.climbable(level, step.pos()) && !underwater(here, step.pos())) {
                // Climbable and underwater cells never become route ends. A far
                // goal ranks cells by horizontal distance, ties broken by cost.
                Double bestHere = onGround ? best.get(step.pos()) : null;
                // For example, a cell 10 blocks away horizontally that cost 40 ranks 10.00004. It
                // beats a cell equally far that cost 50, but loses to any cell 9.9 blocks away.
                double nearer = onGround
                        ? Math.hypot(step.pos().method_10263() - target.method_10263(),
                                step.pos().method_10260() - target.method_10260())
                            + 1e-6 * (bestHere == null ? 0 : bestHere)
                        : distance;
                // Only cells passing the sky check may be the closest end or an aim.
                if (isUncovered(here, step.pos())) {
                    if (nearer < closestDistance) {
                        closestDistance = nearer;
                        closest = step.pos();
                    }
                    // Aims always use straight-line distance, even when ends are ranked
                    // horizontally.
                    aimAt(step.pos(), distance, aim, aimScore);
                }
                if (nearer < closestAnyDistance) {
                    closestAnyDistance = nearer;
                    closestAny = step.pos();
                }
                aimAt(step.pos(), distance, aimAny, aimAnyScore);
            }
            // A clipped cell still counts in visited and may already have become an end or aim
            // above; it just yields no moves.
            if (!start.method_19771(step.pos(), MAX_RADIUS)) {
                // Beyond the search radius: counted, not expanded.
                clipped++;
                return false;
            }
            // Once the blocks laid on the way reach the stock, search on
            // without laying.
            Moves.Body body = put.size() >= this.body.laying().stock() ? spent() : this.body;
            moves.clear();
            Moves.from(here, step.pos(), body, moves);
            // A cell is only queued after its cost is stored in best, so this lookup never misses.
            double paid = best.get(step.pos());
            for (Move move : moves) relax(here, gone, put, dry, move, paid);
            return false;
        }

        private Moves.Body spent() {
            // Built lazily, once, with laying set to Moves.Laying.NO, and reused for every cell
            // that ran out of stock.
            if (spent == null) spent = body.laying(Moves.Laying.NO);
            return spent;
        }

        /**
         * Blocks already dug and laid from the start that the level does not
         * show yet. Each call replaces what was set before.
         */
        public void pending(java.util.Set<class_2338> gone, java.util.Set<class_2338> put) {
            pending(gone, put, java.util.Set.of());
        }

        /** The same, with cells already drained. */
        public void pending(java.util.Set<class_2338> gone, java.util.Set<class_2338> put,
                            java.util.Set<class_2338> dry) {
            // Only the start's entries change, and copies are stored. Cells already reached keep
            // the sets they inherited, so the change counts for the whole search only when made
            // before the first slice.
            carved.put(start, java.util.Set.copyOf(gone));
            laid.put(start, java.util.Set.copyOf(put));
            drained.put(start, java.util.Set.copyOf(dry));
        }

        /** The level with these changes overlaid; the level itself when there are none. */
        private class_1922 view(java.util.Set<class_2338> gone, java.util.Set<class_2338> put,
                                java.util.Set<class_2338> dry) {
            // Handing back the level itself keeps reads on the plain path when nothing has
            // changed.
            if (gone.isEmpty() && put.isEmpty() && dry.isEmpty()) return level;
            // Laid cells read as the body's laying block state, or as the default state of
            // class_2246.field_10566 when that is null.
            class_2680 brick = body.laying().state();
            return new Carved(level, gone, put,
                    brick != null ? brick : class_2246.field_10566.method_9564(), dry);
        }

        private void relax(class_1922 here, java.util.Set<class_2338> gone, java.util.Set<class_2338> put,
                          java.util.Set<class_2338> dry, Move move,
                          double paid) {
            // Closed cells are never reopened, even when this move would reach them more cheaply.
            if (done.contains(move.to())) return;
            // A careful body lays no block where the heat reads 3 or less.
            if (body.laying().careful() && Moves.placed(move) != null
                    && heat.body(move.to()) <= 3) return;
            // A leg that failed before stays out: without this it comes
            // straight back on the very next search.
            if (!avoid.isEmpty() && avoid.contains(new Leap(move.from(), move.to()))) return;
            // A careful body doesn't jump or drop off a block laid on this route,
            if (body.laying().careful() && (move.kind() == Move.Kind.JUMP || move.kind() == Move.Kind.DROP)
                    && put != null && put.contains(move.from().method_10074())) return;
            // nor take a long jump over a gap with nothing beneath it.
            if (body.laying().careful() && move.kind() == Move.Kind.JUMP && deepGap(here, move)) return;
            // The cost adds the move's own cost, scaled on sticky cells, plus the landing's heat
            // toll, the body's danger toll and the tolls of cells flown over. For example, paid
            // 10, a move of 2 onto a sticky cell with stickyOff 0.5, and a heat toll of 0.3 with
            // no other tolls gives 11.3.
            double cost = paid + move.cost() * (sticky.contains(move.to()) ? stickyOff : 1)
                    + heat.toll(move.to(), body.walkCost()) + body.danger().toll(move.to(), body.walkCost())
                    + overHeat(move);
            Double known = best.get(move.to());
            // On equal cost the path already stored is kept, so the first route found to a cell
            // wins ties.
            if (known != null && known <= cost) return;
            // Each set starts as the parent's own; a set that changes is copied before anything is
            // added, so no earlier cell's set is ever altered.
            java.util.Set<class_2338> after = gone, afterLaid = put, afterDry = dry;
            java.util.List<class_2338> broken;
            // Jumps, drops and dry shafts carry their own breaks list.
            if (move.kind() != Move.Kind.JUMP && move.kind() != Move.Kind.DROP
                    && move.kind() != Move.Kind.DRY_SHAFT) {
                // Other moves work out the cells they dig from the current view.
                cells.clear();
                Moves.broken(here, move.from(), move.to(), body.height(),
                        body.width(), move.kind(), cells);
                broken = cells;
            } else {
                broken = move.breaks();
            }
            if (!broken.isEmpty()) {
                java.util.Set<class_2338> bigger = new java.util.HashSet<>(gone);
                for (class_2338 cell : broken) bigger.add(cell.method_10062());
                after = bigger;
            }
            class_2338 brick = Moves.placed(move);
            if (brick != null) {
                java.util.Set<class_2338> bigger = new java.util.HashSet<>(put);
                bigger.add(brick.method_10062());
                afterLaid = bigger;
            }
            if (move.kind() == Move.Kind.DRY_SHAFT) {
                // A dry shaft lays its walls,
                java.util.Set<class_2338> bigger = new java.util.HashSet<>(afterLaid);
                // The walls are taken from the current view at the shaft's lower cell.
                bigger.addAll(Moves.shaftWalls(here, move.from()));
                afterLaid = bigger;
                // and leaves its two cells dry.
                java.util.Set<class_2338> drier = new java.util.HashSet<>(dry);
                drier.add(move.from().method_10062());
                drier.add(move.from().method_10084().method_10062());
                afterDry = drier;
            }
            // With anything dug, laid or drained, the landing has to be
            // standable in that view.
            if (!after.isEmpty() || !afterLaid.isEmpty() || !afterDry.isEmpty()) {
                // With no changes, the move generator's view already judged the landing. With
                // changes, a cell dug or laid by this very move can alter what the landing stands
                // on, so it is checked again in the new view.
                if (!Terrain.standable(view(after, afterLaid, afterDry), move.to(), body.height())) return;
            }
            best.put(move.to(), cost);
            cameFrom.put(move.to(), move);
            carved.put(move.to(), after);
            laid.put(move.to(), afterLaid);
            drained.put(move.to(), afterDry);
            // A new entry is added rather than the old one updated; the older, costlier entry is
            // discarded later by open through done.
            queue.add(new Step(move.to(), cost + heuristic(move.to(), target, body) * pull));
        }

        /** The aims found so far, as text. */
        public String candidates() {
            // Lists only the sky-checked aims, each as weight→cell score, for example "1.5→<cell>
            // 42", joined by " · "; the text "нет" is returned when there are none.
            StringBuilder said = new StringBuilder();
            for (int i = 0; i < GREED.length; i++) {
                if (aim[i] == null) continue;
                if (said.length() > 0) said.append(" · ");
                said.append(String.format(java.util.Locale.ROOT, "%.1f→%s %.0f",
                        GREED[i], aim[i].method_23854(), aimScore[i]));
            }
            return said.length() == 0 ? "нет" : said.toString();
        }

        /**
         * The sky check: true off a snapshot, within a radius of the goal
         * (narrow when the goal's column is covered), or where the cell's
         * column is open to the sky or unknown.
         */
        private boolean isUncovered(class_1922 here, class_2338 pos) {
            // When the level is not a Snapshot, every cell passes.
            if (!(level instanceof Snapshot snapshot)) return true;
            if (topRadius == -2) {
                // The goal column is checked against the raw level, and an unknown column counts
                // as open, which gives ДАЛЕКО.
                topRadius = isSkyOpen(snapshot, level, target) == Boolean.FALSE
                        ? БЛИЗКО
                        : ДАЛЕКО;
            }
            long dx = pos.method_10263() - target.method_10263(), dz = pos.method_10260() - target.method_10260();
            // Squared horizontal distance in long arithmetic: with topRadius 30, a cell at dx 20,
            // dz 22 gives 884, which is within 900, and passes.
            if (dx * dx + dz * dz <= (long) topRadius * topRadius) return true;

            Boolean open = isSkyOpen(snapshot, here, pos);
            // A column the snapshot does not hold passes too.
            return open == null || open;
        }

        private void aimAt(class_2338 pos, double distance, class_2338[] aim, double[] aimScore) {
            // For example, at walk cost 1, a cell that paid 20 and lies 10 away scores 35 at
            // weight 1.5 and 120 at weight 10. A cell that paid 60 and lies 2 away scores 63 and
            // 80, so the low weight keeps the first cell and the high weight switches to the
            // second.
            double paid = best.get(pos);
            double left = distance * body.walkCost();
            for (int i = 0; i < GREED.length; i++) {
                double score = paid + GREED[i] * left;
                if (score < aimScore[i]) {
                    aimScore[i] = score;
                    aim[i] = pos;
                }
            }
        }

        /**
         * The full route once the goal is reached; else a route to the first
         * aim farther than {@link #MIN_STEP} from the start, sky-checked aims
         * first; else an empty route.
         */
        public Route aiming() {
            if (reached) return route();
            // Sky-checked aims are tried before unchecked ones, each from the lowest weight up;
            // the first one far enough from the start wins.
            for (class_2338[] ends : new class_2338[][]{aim, aimAny}) {
                for (int i = 0; i < GREED.length; i++) {
                    if (ends[i] == null) continue;
                    if (Math.sqrt(ends[i].method_10262(start)) <= MIN_STEP) continue;
                    // A partial route is always marked unreached.
                    return build(cameFrom, start, ends[i], false, visited, queue.isEmpty(), clipped);
                }
            }
            // No aim lies more than MIN_STEP from the start, so the route is empty but still
            // carries the counts.
            return new Route(java.util.List.of(), false, visited, queue.isEmpty(), clipped);
        }

        /**
         * The route to the goal if reached, else to the closest sky-checked
         * cell, else to the closest cell of all.
         */
        public Route route() {
            if (start.equals(target)) return Route.NONE;
            // If no sky-checked cell ever beat the start, the closest cell of all is used instead.
            class_2338 end = reached ? target
                    : closest.equals(start) ? closestAny : closest;
            return build(cameFrom, start, end, reached, visited, queue.isEmpty(), clipped);
        }
    }

    /** Walks the moves back from the end to the start. */
    private static Route build(Map<class_2338, Move> cameFrom, class_2338 start, class_2338 end,
                               boolean reached, int visited, boolean exhausted, int clipped) {
        // With the end at the start the route is empty, but it keeps the reached flag as given.
        if (end.equals(start)) return new Route(java.util.List.of(), reached, visited, exhausted, clipped);
        java.util.List<Move> moves = new java.util.ArrayList<>();
        class_2338 at = end;
        while (!at.equals(start)) {
            Move move = cameFrom.get(at);
            // A broken chain of links gives an empty, unreached route rather than a partial list.
            if (move == null) return new Route(java.util.List.of(), false, visited, exhausted, clipped);
            moves.add(move);
            at = move.from();
        }
        // The links were collected end-first; reversing them gives start-to-end order.
        java.util.Collections.reverse(moves);
        return new Route(moves, reached, visited, exhausted, clipped);
    }

    /** Whether there is water in the cell above these feet. */
    private static boolean underwater(class_1922 level, class_2338 feet) {
        return level.method_8316(feet.method_10084()).method_15767(class_3486.field_15517);
    }

    /**
     * Whether the column at {@code target} is open to the sky from there,
     * a cell holding fluid counting one higher.
     *
     * <p>{@code null} means the snapshot does not hold that column.</p>
     */
    private static Boolean isSkyOpen(Snapshot snapshot, class_1922 here, class_2338 target) {
        int top = snapshot.top(target.method_10263(), target.method_10260());
        if (top == Integer.MIN_VALUE) return null;
        // top is the heightmap sample plus one. With top 65, a cell without fluid is open at y 65
        // but covered at 64, while a fluid cell at 64 counts as 65 and is open.
        return target.method_10264() + (here.method_8316(target).method_15769() ? 0 : 1) >= top;
    }

    /** Straight-line distance at walking cost. */
    private static double heuristic(class_2338 from, class_2338 to, Moves.Body body) {
        // Scaled by walkCost so the estimate shares the units of move costs: 10 blocks at walk
        // cost 1.2 estimates 12.
        return Math.sqrt(from.method_10262(to)) * body.walkCost();
    }

    private record Step(class_2338 pos, double estimate) {}
}
