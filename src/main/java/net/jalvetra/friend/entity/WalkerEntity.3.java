/*
 * Drives a walking body along routes that are searched in the background. begin starts a Thinker
 * search. ponder polls it and, once the answer is ready and the tick delay has passed, hands it to
 * take. take decides whether the answer replaces the route, is parked in next as a reserve piece,
 * is spliced in as a way back onto the route, or triggers another search. rejoin tries to resume a
 * route after slipping off it, and blame and banned keep moves that keep failing out of both
 * searches and rejoining. Only one search runs at a time, and the thinking* fields carry its
 * context from begin to take.
 */
package net.jalvetra.friend.entity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.TickMeter;
import net.jalvetra.friend.move.Move;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.move.Router;
import net.jalvetra.friend.move.Thinker;
import net.minecraft.class_1314;
import net.minecraft.class_2338;

/**
 * Тело для хода.
 *
 * <p>Поиск дороги идёт в стороне ({@link Thinker}): пока он считает, тело идёт по прежнему
 * маршруту, а готовый ответ подхватывается, когда приходит.</p>
 */
public class WalkerEntity extends class_1314 {

    /** Бегом ли идём; от этого зависит скорость. */
    private boolean running;
    /**
     * Current target; begin copies it into thinkingGoal so take can tell whether the target
     * changed while the search ran.
     */
    private class_2338 goal;
    /**
     * When not null, take does not demote a route that reached an earlier goal.
     */
    private class_2338 выходНаверх;

    private Route route = Route.NONE;
    /**
     * Index of the next move of route to perform; rejoin can jump it forward, and reaching
     * route.size() means arrival.
     */
    private int step;
    private int stuck;
    private double closest;
    private int sinceSearch;
    private int traced;

    /** Как искать дорогу. */
    public enum Mode {
        /** Полный поиск до цели (по умолчанию). */
        FULL("полный"),
        /** Поиск в сторону цели. */
        DIRECTION("по направлению");

        private final String name;

        Mode(String name) { this.name = name; }

        public String label() { return name; }
    }

    /**
     * FULL searches uncapped unless the first leg is shortened; DIRECTION always searches aiming
     * with a cap (see begin).
     */
    private Mode mode = Mode.FULL;
    /** Итог последнего обычного поиска: пуст ли он и исчерпан ли. */
    private boolean обычныйПусто;
    /**
     * Set only in take, for answers that are neither reserve pieces nor last attempts: true when
     * the route did not reach the goal and the search ran out.
     */
    private boolean обычныйИсчерпан;
    /** Через сколько тиков после запуска поиска можно брать ответ. */
    private int задержкаПоиска;
    /**
     * Tick before which a ready answer is not taken: with a delay of 5 and a start at field_6012 =
     * 100, take runs no earlier than tick 105.
     */
    private int ответНеРаньше;

    /** За чем считаем — слова для журнала. */
    private String thinkingWhy = "";
    /** Пробный поиск: если пешком не годится, считаем бегом. */
    private boolean thinkingTrial;

    /** Поиск в запас: ответ ляжет в {@link #next}, а не заменит текущий маршрут. */
    private boolean thinkingKeep;

    /** Где стояли, когда запустили поиск. */
    private class_2338 thinkingFrom;

    /** К какой цели считали. */
    private class_2338 thinkingGoal;

    /** Готовый кусок в запас. */
    private Route next = Route.NONE;
    /** Сколько стоил последний поиск, мс. */
    private float searchMillis;

    /** Сколько клеток тронул последний поиск. */
    private int searchCells;
    /**
     * Running totals from take, so the average search cost is searchMillisTotal / searchesTotal.
     */
    private int searchesTotal;
    private double searchMillisTotal;

    /** С какого тика ждём запасной кусок; -1 — не ждём. */
    private int ждуЗапасС = -1;

    /** Подпись в начале строк журнала. */
    private String ярлык = "";

    /** Объезд: идёт ли он, ведёт ли к своей дороге, её хвост и дошла бы она до цели. */
    private boolean объездИдёт;
    private boolean объездДоСвоей;
    private List<Move> объездХвост = List.of();
    private boolean объездДошёлБы;
    /** Своя дорога к цели, досчитанная, пока отбегал, и дошла ли она. */
    private List<Move> своя = List.of();
    private boolean свояДошла;

    /** Ждём, пока досчитается своя дорога. */
    private boolean ждуСвою;

    /**
     * Запускает поиск от {@code from} к {@code where}. В запас ({@code keep}) текущий маршрут
     * остаётся; иначе он сбрасывается.
     */
    private void begin(boolean run, String why, boolean trial, boolean keep, class_2338 from, class_2338 where) {
        // Speed is reapplied only when the walk/run choice actually changes.
        if (running != run) {
            running = run;
            applyDefaultSpeed();
        }
        // The previous search is dropped so only one answer can ever arrive and fill the thinking*
        // fields.
        if (thinking != null) {
            thinking.drop();
        }
        // A short first leg is used only for a fresh, non-trial, non-reserve FULL search with a
        // goal, and only when короткийПервый agrees.
        boolean короткий = !trial && !keep && mode == Mode.FULL && where != null
                && короткийПервый(from, where);
        boolean aiming = (mode == Mode.DIRECTION || короткий) && !trial;
        // Aiming searches get a cap of 2000 when kept in reserve and 300 otherwise; non-aiming and
        // trial searches pass 0.0.
        double cap = aiming ? (keep ? 2000.0 : 300.0) : 0.0;
        if (короткий) {
            McFriend.LOGGER.info(ярлык()
                    + "Ходок: цель далеко ({} бл), не у дома — первый кусок коротко, остальное на бегу",
                    String.format("%.0f", Math.sqrt(from.method_10262(where))));
        }
        // Only the cost of starting the Thinker on this thread is timed, in milliseconds
        // (nanoseconds / 1E06); the search itself is timed later by thinking.spent().
        long snapped = System.nanoTime();
        Set<class_2338> gone = new HashSet<>();
        Set<class_2338> put = new HashSet<>();
        Set<class_2338> dry = new HashSet<>();
        // Only reserve searches fill the three cell sets from unfinished; other searches pass them
        // empty.
        if (keep) {
            unfinished(gone, put, dry);
        }
        thinking = Thinker.start(method_37908(), from, where, body(), cap, aiming, stickyCells(), banned(), gone, put,
                dry);
        ответНеРаньше = field_6012 + задержкаПоиска;
        TickMeter.searched((System.nanoTime() - snapped) / 1E06);
        thinkingRun = run;
        thinkingWhy = короткий ? why + ", первый кусок коротко" : why;
        thinkingTrial = trial;
        thinkingKeep = keep;
        thinkingFrom = from;
        // Stores goal, not where, so a rejoin search aimed at a route cell is still compared
        // against the walker's goal at launch.
        thinkingGoal = goal;
        // A reserve search leaves route, step and next untouched; a fresh one clears them, so the
        // walker has nothing to follow until the answer comes.
        if (keep) {
            return;
        }
        route = Route.NONE;
        next = Route.NONE;
        ждуЗапасС = -1;
        step = 0;
        stuck = 0;
        sinceSearch = 0;
        сменуДорогиСбросить();
        traced = 0;
    }

    /** Берёт ответ поиска, если он готов и задержка прошла. */
    private void ponder() {
        // All three conditions are needed: a search exists, its answer is ready, and the delay set
        // in begin has passed.
        if (thinking != null && thinking.ready() && field_6012 >= ответНеРаньше) {
            take();
        }
    }

    public void задержкаПоиска(int тиков) {
        // Negative delays are clamped to 0, meaning the answer is taken as soon as it is ready.
        задержкаПоиска = Math.max(0, тиков);
    }

    /**
     * Сорвался с маршрута: если стою на нём — иду дальше с ближайшего хода, если рядом —
     * считаю дорожку обратно к нему.
     */
    private boolean rejoin() {
        // Works only with no search running and a route in hand; otherwise it returns false so the
        // caller handles the slip.
        if (thinking == null && !route.isEmpty()) {
            class_2338 here = method_24515();
            int best = -1;
            double closest = Double.MAX_VALUE;
            // Scans only moves from step on and keeps the one whose target cell is nearest; strict
            // < keeps the earliest of equally near moves.
            for (int i = step; i < route.size(); i++) {
                double away = Math.sqrt(route.target(i).method_10262(here));
                if (away < closest) {
                    closest = away;
                    best = i;
                }
            }
            // Beyond REJOIN_REACH (8 blocks) from every remaining target, rejoining is not tried.
            if (best >= 0 && closest <= REJOIN_REACH) {
                Set<Router.Leap> ban = banned();
                // If any leap after the nearest move is currently banned, returning is pointless,
                // so false lets the caller plan anew.
                if (!ban.isEmpty()) {
                    // Дальше по маршруту есть запрещённый ход — возвращаться незачем.
                    for (int i = best + 1; i < route.size(); i++) {
                        if (ban.contains(new Router.Leap(route.move(i).from(), route.move(i).to()))) {
                            return false;
                        }
                    }
                }
                // Under half a block means standing on the target of move best, so walking can
                // resume from the following move without a search.
                if (closest < 0.5) {
                    int resume = best + 1;
                    // If the move to resume with is the same leap that just failed (missed), it is
                    // not retried and false forces a new plan.
                    if (resume < route.size() && missed != null && route.move(resume).from().equals(missed.from())
                            && route.move(resume).to().equals(missed.to())) {
                        McFriend.LOGGER.info(ярлык()
                                + "Ходок: этот ход уже не вышел — не повторяю, считаю заново");
                        return false;
                    }
                    step = resume;
                    stuck = 0;
                    McFriend.LOGGER.info(ярлык()
                            + "Ходок: сорвался, но стою на своём маршруте — иду с хода {}",
                            step);
                    // Standing on the last target already counts as arrival.
                    if (step >= route.size()) {
                        arrived();
                    }
                    return true;
                }
                McFriend.LOGGER.info(ярлык()
                        + "Ходок: сорвался — возвращаюсь на маршрут, до хода {} из {} ({} бл)",
                        best, route.size(), String.format("%.1f", closest));
                // rejoinAt tells take to splice the answer in; the search is a reserve one, so the
                // current route survives while it runs.
                rejoinAt = best;
                begin(running, "возврат на маршрут", false, true, here, route.target(best));
                return true;
            }
            return false;
        }
        return false;
    }

    /** До какого хода маршрута считается дорожка обратно; -1 — не считается. */
    private int rejoinAt = -1;
    /** Ход, который не вышел. */
    private Move missed;

    /** Сколько раз ход не вышел и до какого тика он запрещён (0 — не запрещён). */
    private record Tally(int times, long until) {}

    /**
     * Failure counts per leap; a Tally with until 0 only counts failures, and a positive until is
     * a ban deadline.
     */
    private final Map<Router.Leap, Tally> failures = new HashMap<>();

    /** Сколько неудач на одном ходе до запрета. */
    private static final int FAILS_TO_BAN = 3;

    /** Сколько тиков длится запрет. */
    private static final long BAN_TICKS = 1200L;

    /** Дальше этого от маршрута на него не возвращаемся. */
    private static final double REJOIN_REACH = 8.0;

    /** Сколько первых ходов нового куска проверяем, не стоим ли уже на одном из них. */
    private static final int СДВИНУЛО_ХОДОВ = 8;

    /** Поиск, который идёт сейчас. */
    private Thinker thinking;

    /** Бегом ли считается текущий поиск. */
    private boolean thinkingRun;

    /** Записывает неудачу хода; после нескольких подряд ход запрещается на время. */
    private void blame(Move move, String why) {
        if (move == null) {
            return;
        }
        Router.Leap leap = new Router.Leap(move.from(), move.to());
        long now = method_37908().method_8510();
        Tally was = failures.get(leap);
        // The first and second failures only count; the third (FAILS_TO_BAN) bans the leap until
        // now + 1200 ticks, for example from tick 5000 to 6200.
        int times = was == null ? 1 : was.times() + 1;
        if (times < FAILS_TO_BAN) {
            failures.put(leap, new Tally(times, 0));
            return;
        }
        failures.put(leap, new Tally(times, now + BAN_TICKS));
        McFriend.LOGGER.info(ярлык() + "Ходок: ХОД ЗАПРЕЩЁН на минуту — {} {} -> {} ({}, попыток {})",
                move.kind(), move.from().method_23854(), move.to().method_23854(), why, times);
    }

    /** Ходы, запрещённые сейчас; истёкшие запреты забываются. */
    private Set<Router.Leap> banned() {
        if (failures.isEmpty()) {
            return Set.of();
        }
        long now = method_37908().method_8510();
        Set<Router.Leap> live = new HashSet<>();
        // One pass both forgets expired bans and collects live ones; count-only entries (until 0)
        // stay but are not banned, and an expired leap starts again from one failure.
        failures.entrySet().removeIf(seen -> {
            Tally tally = seen.getValue();
            if (tally.until() > 0 && tally.until() <= now) {
                return true;
            } else if (tally.until() > now) {
                live.add(seen.getKey());
            }
            return false;
        });
        return live;
    }

    /** Клетки оставшейся части маршрута. */
    private Set<class_2338> stickyCells() {
        // Empty when there is no route or every move is done.
        if (route.isEmpty() || step >= route.size()) {
            return Set.of();
        }
        Set<class_2338> cells = new HashSet<>();
        for (int i = step; i < route.size(); i++) {
            cells.add(route.target(i));
        }
        return cells;
    }

    /**
     * С какого хода идти по новому куску, если пока думал, сдвинулся с места, откуда считали.
     * Смотрим только первые простые шаги без ломки.
     */
    private int сКлеткиПодНогами(Route дорога) {
        class_2338 ноги = method_24515();
        // Not having moved since the search started means starting at move 0.
        if (ноги.equals(thinkingFrom)) {
            return 0;
        }
        int отсюда = 0;
        // Looks at no more than the first 8 moves and stops at the first one that is not a plain
        // WALK or DIAGONAL, or that breaks something.
        for (int i = 0; i < Math.min(дорога.size(), 8); i++) {
            Move ход = дорога.move(i);
            if ((ход.kind() != Move.Kind.WALK && ход.kind() != Move.Kind.DIAGONAL)
                    || !ход.breaks().isEmpty()) {
                break;
            }
            class_2338 клетка = дорога.target(i);
            // Та же высота и соседняя или та же клетка.
            if (клетка.method_10264() == ноги.method_10264()
                    && Math.abs(клетка.method_10263() - ноги.method_10263())
                    + Math.abs(клетка.method_10260() - ноги.method_10260()) <= 1) {
                отсюда = i;
            }
        }
        if (отсюда > 0) {
            McFriend.LOGGER.info(ярлык() + "Ходок: сдвинуло, пока думал — иду с хода {} из {}, а не с начала",
                    отсюда, дорога.size());
        }
        return отсюда;
    }

    /** Обрезает дорогу перед первым копанием прямо под себя. */
    private static Route безПодСебя(Route found) {
        for (int i = 0; i < found.size(); i++) {
            Move ход = found.move(i);
            // Cuts before the first DIG whose target is method_10074 of its own start. The cut
            // route is marked not reached and exhausted, keeping visited and clipped.
            if (ход.kind() == Move.Kind.DIG && ход.to().equals(ход.from().method_10074())) {
                return new Route(
                        List.copyOf(found.moves().subList(0, i)),
                        false, found.visited(), true, found.clipped());
            }
        }
        return found;
    }

    /** Обрезает дорогу перед первым ходом, который что-то ставит. */
    private static Route безСтройки(Route found) {
        for (int i = 0; i < found.size(); i++) {
            // A move for which Moves.placed returns non-null places something; the cut route is
            // marked like in безПодСебя.
            if (Moves.placed(found.move(i)) != null) {
                return new Route(
                        List.copyOf(found.moves().subList(0, i)),
                        false, found.visited(), true, found.clipped());
            }
        }
        return found;
    }

    /** Берёт готовый ответ поиска и решает, что с ним делать. */
    private void take() {
        // Everything is read from thinking before it is cleared; once null, rejoin and new
        // searches may proceed.
        Route found = thinking.answer();
        double spent = thinking.spent();
        int chunks = thinking.chunks();
        boolean edged = thinking.edged();
        boolean trial = thinkingTrial;
        boolean keep = thinkingKeep;

        thinking = null;
        searchMillis = (float) spent;
        searchCells = found.visited();
        searchesTotal++;
        searchMillisTotal += spent;
        McFriend.LOGGER.info(ярлык() + "Ходок: {} {} ({}) — кусок {}, {} ходов, до цели {} бл, {} | клеток {}, {} мс В СТОРОНЕ, кусков мира {}{}",
                mode == Mode.DIRECTION ? "[направление]" : "[полный]",
                thinkingRun ? "БЕГОМ" : "ШАГОМ",
                thinkingWhy,
                found.isEmpty() ? "нет" : "до " + found.target(found.size() - 1).method_23854(),
                found.size(),
                String.format("%.0f", away()),
                found.why(),
                found.visited(),
                String.format("%.0f", spent),
                chunks,
                (keep ? " (в запас)" : "")
                        + (edged ? " · упёрся в край мира" : ""));

        // A way back requested by rejoin is handled before all other cases and ends take either
        // way.
        if (rejoinAt >= 0) {
            int back = rejoinAt;
            rejoinAt = -1;
            if (found.isEmpty()) {
                McFriend.LOGGER.info(ярлык() + "Ходок: вернуться на маршрут не вышло — считаю заново");
                carryOn("возврат на маршрут не нашёлся");
                return;
            }
            // Дорожка обратно вместо маршрута до хода back включительно.
            route = found.splice(route, back + 1);
            // The spliced route starts with the way back from where the walker stood, so walking
            // starts at move 0.
            step = 0;
            stuck = 0;
            traced = 0;
            McFriend.LOGGER.info(ярлык() + "Ходок: вернулся на маршрут — {} ходов дорожки, всего {}",
                    found.size(), route.size());
            return;
        }

        // Last-attempt and reserve answers do not overwrite the record of the latest regular
        // search.
        if (!keep && !mustReach()) {
            обычныйПусто = found.isEmpty();
            обычныйИсчерпан = !found.reached() && found.exhausted();
        }

        // In a last attempt a partial route is discarded, so it falls into the empty-route branch
        // below.
        if (!found.isEmpty() && !found.reached() && mustReach()) {
            McFriend.LOGGER.info(ярлык()
                    + "Ходок: кусок в {} ходов до цели не доводит — в последней попытке такой не беру",
                    found.size());
            found = Route.NONE;
        }

        // For an unfinished, exhausted route, a careful laying first cuts before any building; the
        // dig-under cut then applies to what is left.
        if (!found.reached() && found.exhausted() && body().laying().careful()) {
            found = безСтройки(found);
        }
        if (!found.reached() && found.exhausted()) {
            found = безПодСебя(found);
        }
        // Досчитали к прежней цели: дорогу берём, но как недошедшую.
        if (found.reached() && goal != null && thinkingGoal != null
                && !thinkingGoal.equals(goal) && выходНаверх == null) {
            McFriend.LOGGER.info(ярлык() + "Ходок: досчитал к прежней цели {}, а цель уже {} — дойду и пойду дальше",
                    thinkingGoal.method_23854(), goal.method_23854());
            found = new Route(found.moves(), false, found.visited(), found.exhausted(), found.clipped());
        }

        // A detour was running while the walker's own road was still being computed; that road is
        // stored and, if returning to it fails, a running reserve search is started.
        if (ждуСвою) {
            ждуСвою = false;
            if (!found.isEmpty() && goal != null) {
                своя = found.moves();
                свояДошла = found.reached();
                McFriend.LOGGER.info(ярлык() + "Ходок: дорога к цели досчитана, пока отбегал ({} ходов), — возвращаюсь на неё",
                        found.size());
                if (вернуться()) {
                    return;
                }
                begin(true, "от злого", false, true);
                return;
            }
        }

        // Reserve answers only fill next. After a detour toward the walker's own road, a reached
        // non-empty answer is joined with the road's tail. An empty reached answer means the tail
        // alone. An answer that fails to reach is kept but marked not reached.
        if (keep) {
            if (объездИдёт) {
                объездИдёт = false;

                if (объездДоСвоей && found.reached() && !found.isEmpty()) {
                    // Объезд до своей дороги и дальше по её хвосту.
                    List<Move> вместе = new ArrayList<>(found.moves());
                    вместе.addAll(объездХвост);
                    // The joined route counts as reached only if the walker's own road would have
                    // reached the goal (объездДошёлБы).
                    found = new Route(List.copyOf(вместе), объездДошёлБы,
                            found.visited(), false, found.clipped());
                } else if (объездДоСвоей && found.reached()) {
                    found = new Route(объездХвост, объездДошёлБы,
                            found.visited(), false, found.clipped());
                } else if (объездДоСвоей) {
                    found = new Route(found.moves(), false, found.visited(),
                            found.exhausted(), found.clipped());
                }
                объездХвост = List.of();
            }
            next = found;

            return;
        }
        route = found;

        // If the walker drifted during the search, it starts from the move next to its feet
        // instead of the beginning.
        step = сКлеткиПодНогами(found);
        stuck = 0;
        traced = 0;

        // A trial walking route that fails walkFits for the remaining distance is replaced by a
        // running search when running is allowed.
        if (trial && mayRunInstead() && !walkFits(route, away(), body())) {
            begin(true, "пешком не годится", false);
            return;
        }

        // For an empty route, tryHarder may allow a second attempt; failing that, послеПоследней
        // may lead to replan; only otherwise does the walker report no way, record it for the goal
        // and stop.
        if (route.isEmpty()) {
            if (tryHarder("дороги нет")) {
                begin(thinkingRun, "вторая попытка", false);
                return;
            }
            if (послеПоследней()) {
                replan();
                return;
            }
            McFriend.LOGGER.info(ярлык() + "Ходок: продолжения нет, стою");
            tell("Отсюда туда дороги нет");
            дорогиНет(goal);
            stop();
            return;
        }
        tell(mode == Mode.DIRECTION ? "Иду в сторону " + goal.method_23854() : "Иду в " + goal.method_23854());
    }
}
