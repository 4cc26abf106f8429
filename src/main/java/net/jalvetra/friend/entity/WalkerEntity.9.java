/*
 * Runs a mob that walks planned routes and keeps itself out of fire, lava and water. Each instinct
 * call refreshes the heat map every fourth call and ends a finished flight through calm, which
 * sends the walker back to the goal saved in resumeGoal. Otherwise it picks a flight from a
 * campfire, nearby fire, water or spreading flood, or replans around fire on the next steps. Every
 * flee overload ends in flee(Route, String), which saves the goal and installs the escape route.
 * вернуться swerves back onto the walker's own road, and crash logs why a leap hit something.
 */
package net.jalvetra.friend.entity;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.move.Campfires;
import net.jalvetra.friend.move.Danger;
import net.jalvetra.friend.move.Escape;
import net.jalvetra.friend.move.Flood;
import net.jalvetra.friend.move.Hazard;
import net.jalvetra.friend.move.Heat;
import net.jalvetra.friend.move.Move;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.move.Router;
import net.jalvetra.friend.move.Snapshot;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.move.Thinker;
import net.minecraft.class_1314;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * instinct, the flee overloads, calm and вернуться all rewrite the same goal, route, step, next
 * and thinking fields, so a change to one of these paths must leave the others consistent.
 */
public class WalkerEntity extends class_1314 {

    /**
     * flee sets this to true together with the new route.
     */
    private boolean running;
    private class_2338 goal;

    /** Путь, по которому сейчас идём. NONE значит — стоим. */
    private Route route = Route.NONE;

    /** Какой шаг пути делаем сейчас. */
    private int step;

    /**
     * Reset to zero whenever a flight starts.
     */
    private int stuck;

    /**
     * crash adds one to its врезался counter on every call.
     */
    private final LeapTally счёт = new LeapTally();

    /**
     * -1 is its idle value, and flee puts it back there.
     */
    private int rejoinAt = -1;

    /** Фоновый расчёт пути. Пока он есть, ходок считается занятым. */
    private Thinker thinking;

    /**
     * Cleared whenever the walker flees or swerves onto its own road, so no queued route survives
     * either switch.
     */
    private Route next = Route.NONE;
    /**
     * Saved with goal into resumeGoal and resumeOwner when a flight starts, so calm can look the
     * player up again afterwards.
     */
    private UUID orderedBy;

    /**
     * -1 when unset; вернуться stores field_6012 here only when it starts from a standstill.
     */
    private int ждуЗапасС = -1;

    private String ярлык = "";

    private Heat heat = Heat.NONE;
    /**
     * Starts at 4, so the first instinct call increments it to 5 and recomputes heat at once
     * instead of waiting four calls.
     */
    private int heatAge = 4;
    /** Уходим от опасности; прежняя цель лежит в resumeGoal. */
    private boolean fleeing;
    /**
     * Filled only when both goal and orderedBy were set as a flight starts; calm reads both fields
     * and then empties them.
     */
    private class_2338 resumeGoal;
    private UUID resumeOwner;
    /**
     * Starting a million ticks back lets the first fire-ahead check pass the one-second throttle
     * at once; nowhereAt and объездВ start the same way.
     */
    private long heatReplanAt = -1_000_000L;
    /**
     * A fire within method_10262 of 4.0 of this cell, seen less than 200 ticks after the last
     * replan, counts as the same fire and gets no new detour.
     */
    private class_2338 heatReplanCell;
    /**
     * Limits the "no detour" message to one line per fire; it is cleared when a new fire triggers
     * a replan.
     */
    private boolean heatSameSaid;
    /**
     * Static, so it counts fire detours across all walkers, not for one instance.
     */
    public static int обходовОгня;
    private long nowhereAt = -1_000_000L;
    /**
     * refreshFlood renews it at most every fourth call; floodAge starts at 4 for the same reason
     * as heatAge.
     */
    private Flood flood  = Flood.NONE;
    private int   floodAge = 4;
    /** Раньше этого тика берег заново не ищем. */
    private long берегИскатьВ;
    private boolean объездИдёт;
    private boolean объездДоСвоей;

    /** Ходы своей дороги, что остаются после точки, где на неё свернули. */
    private List<Move> объездХвост = List.of();
    /**
     * Holds the value свояДошла had at the moment of the swerve.
     */
    private boolean объездДошёлБы;
    /**
     * Tick of the last swerve onto the walker's own road.
     */
    private long объездВ = -1_000_000L;
    private boolean сменаНаХоду;
    /**
     * The walker's own road as a list of moves. вернуться picks a join point from it and empties
     * it when every move lies near enemies.
     */
    private List<Move> своя = List.of();
    private boolean свояДошла;
    /**
     * flee clears this, so a flight never carries on with a leap already in progress.
     */
    private boolean leaping;
    private int airTicks;
    private double launchSpeed;
    /**
     * crash uses leapX and leapZ as the leap's horizontal direction when it splits the walker's
     * offset into parts along and across the leap.
     */
    private double leapX;
    private double leapZ;

    /** Сворачивает на ближайший ход своей дороги, не лежащий у злых. */
    private boolean вернуться() {
        // Needs both a non-empty own road and a goal; otherwise nothing changes and the caller
        // gets false.
        if (своя.isEmpty() || goal == null) {
            return false;
        }
        Danger evil = злыеРядом();
        // Если путь ещё идёт, считаем от его конца, иначе — от клетки, где стоим.
        boolean midflight = !route.isEmpty() && step < route.size();
        class_2338 from = midflight ? route.target(route.size() - 1) : standingCell();

        int join = -1;
        double nearest = Double.MAX_VALUE;
        // Linear scan for the nearest move end that is at least 20 from enemies. Because of <=, a
        // tie goes to the later move, further along the road: two ends both 5 blocks away at
        // indices 2 and 7 give join 7.
        for (int i = 0; i < своя.size(); i++) {
            class_2338 onRoute = своя.get(i).to();
            if (evil.есть() && evil.дальность(onRoute) < 20.0) {
                continue;
            }
            double distance = Math.sqrt(onRoute.method_10262(from));
            if (distance <= nearest) {
                nearest = distance;
                join = i;
            }
        }
        // Every move was skipped for being near enemies. The road is dropped, so later calls
        // return false at once until a new road is set.
        if (join < 0) {
            McFriend.LOGGER.info(ярлык() + "Ходок: вся своя дорога у злых ({} ходов) — считаю новую",
                своя.size());
            своя = List.of();
            return false;
        }

        class_2338 joinAt = своя.get(join).to();
        McFriend.LOGGER.info(ярлык() + "Ходок: на свою дорогу — от {} до её хода {} из {} в {} ({} бл)",
            from.method_23854(), join + 1, своя.size(), joinAt.method_23854(),
            String.format(Locale.ROOT, "%.0f", nearest));

        // The tail starts after the join move, which the swerve route itself reaches. A 10-move
        // road joined at index 3 leaves the moves at indices 4 to 9, six in all.
        объездХвост = List.copyOf(своя.subList(join + 1, своя.size()));
        объездДошёлБы = свояДошла;
        объездДоСвоей = true;
        объездИдёт = true;
        объездВ = method_37908().method_8510();
        сменаНаХоду = true;
        next = Route.NONE;

        // Only a standing start records field_6012; a midflight swerve leaves ждуЗапасС as it was.
        if (!midflight) {
            ждуЗапасС = field_6012;
        }
        begin(true, "на свою дорогу", false, true, from, joinAt);
        return true;
    }

    /** Зовётся, когда ходок пустился убегать. */
    protected void fled() {}

    /** Инстинкт: уйти из огня, лавы и воды, обойти огонь на пути. */
    private void instinct() {
        // Жар пересчитываем раз в четыре тика.
        if (++heatAge >= 4) {
            heatAge = 0;
            heat = Heat.of(method_37908());
        }

        // Бегство кончается, когда путь пройден; тогда возвращаемся к прежней цели.
        if (fleeing) {
            // While the escape route still has moves, the instinct does nothing else this tick, so
            // new dangers go unchecked until the flight ends.
            if (!route.isEmpty()) {
                return;
            }
            // Background planning is dropped before calm, so its result cannot replace the route
            // toward the resumed goal.
            if (thinking != null) {
                thinking.drop();
                thinking = null;
            }
            calm();
        }

        // Heat value of the current cell: 0 leads to the final in-fire branch, and below 3 counts
        // as fire nearby.
        int here = heat.body(method_24515());
        boolean going   = !route.isEmpty() || thinking != null;

        // Checks run in priority order: a campfire under the body, near fire while idle, water
        // while idle, and flooding while moving. Any of them that starts a flight ends the tick.
        if (!method_5771() && here != 0) {
            if (наКостре()) { flee(new Campfires(method_37908()), 1, "стоит на костре"); return; }
            if (!going && here < 3) { flee("огонь ближе трёх клеток"); return; }
            if (!going && water()) return;
            if ( going && flooded()) return;

            // Огонь на пути: обход ищем не чаще раза в секунду.
            if (goal != null && !route.isEmpty()
                    && method_37908().method_8510() - heatReplanAt >= 20L) {
                // Only the next six route steps, counted from step, are examined.
                class_2338 hot = aheadHot();
                // Тот же очаг, что только что обходили, — обхода нет, идём как шли.
                if (hot != null && heatReplanCell != null
                        && hot.method_10262(heatReplanCell) <= 4.0
                        && method_37908().method_8510() - heatReplanAt < 200L) {
                    if (!heatSameSaid) {
                        heatSameSaid = true;
                        McFriend.LOGGER.info(ярлык() + "Ходок: у огня {} обхода нет — иду той же дорогой",
                            hot.method_23854());
                    }
                } else if (hot != null) {
                    // Time and cell are recorded before the replan, so the next check recognises
                    // the same fire and skips a second detour for 200 ticks.
                    heatReplanAt = method_37908().method_8510();
                    heatReplanCell = hot.method_10062();
                    heatSameSaid = false;
                    обходовОгня++;
                    McFriend.LOGGER.info(ярлык() + "Ходок: на пути огонь у {} — ищу дорогу в обход",
                        hot.method_23854());
                    replan();
                }
            }
            // Any nonzero heat not handled above ends the tick here without a flight.
            return;
        }

        // В лаве или в самой горящей клетке.
        flee(method_5771() ? "в лаве" : "огонь в самой клетке");
    }

    /** Горит ли костёр в клетках, где стоит тело. */
    private boolean наКостре() {
        // Cells run from the box's lower corner up to at most one layer above its bottom, so only
        // the feet layer and the layer above are checked.
        class_238 foot = method_5829().method_1011(0.001);
        for (class_2338 cell : class_2338.method_10097(
                class_2338.method_49637(foot.field_1323, foot.field_1322, foot.field_1321),
                class_2338.method_49637(foot.field_1320,
                        Math.min(foot.field_1325, foot.field_1322 + 1), foot.field_1324))) {
            if (Terrain.litCampfire(method_37908().method_8320(cell))) {
                return true;
            }
        }
        return false;
    }

    /** Первая клетка у огня среди ближайших шести шагов пути. */
    private class_2338 aheadHot() {
        // The window is clipped to the route size: at step 10 of a 13-step route only steps 10, 11
        // and 12 are checked.
        int last = Math.min(route.size(), step + 6);
        for (int i = step; i < last; i++) {
            class_2338 cell = route.target(i);
            if (heat.body(cell) <= 1) return cell;
        }
        return null;
    }

    /** В воде ищет берег подальше от злых, на суше уходит от разлива. Возвращает, пустился ли бежать. */
    private boolean water() {
        if (method_5799()) {
            // plывётПоДелу returning true leaves the walker swimming, with no shore search.
            if (плывётПоДелу()) return false;
            long now = method_37908().method_8510();
            if (now < берегИскатьВ) return false;

            Hazard wet = Flood.wet(method_37908());
            Danger evil  = злыеРядом();
            Hazard plainWet = wet;
            // With enemies near, a cell counts as shore only if the plain water hazard accepts it
            // (body at least 1) and it lies at least 8 from enemies. The enemy toll is added to
            // the water toll, so routes also bend away from them.
            if (evil.есть()) {
                // Captured before wet is reassigned, so the wrapper calls the original hazard and
                // not itself.
                Hazard was = wet;
                wet = new Hazard() {
                    @Override public int body(class_2338 feet) {
                        return was.body(feet) >= 1 && evil.дальность(feet) >= 8.0 ? 1 : 0;
                    }
                    @Override public double toll(class_2338 feet, double walkCost) {
                        return was.toll(feet, walkCost) + evil.toll(feet, walkCost);
                    }
                };
            }
            Snapshot снимок = Snapshot.around(method_37908(), method_24515(), 42);
            // Leaps are banned only when Moves.ВОДА_ЧИНИТЬ is on; otherwise the set is empty.
            Set<Router.Leap> нельзя = Moves.ВОДА_ЧИНИТЬ ? banned() : Set.of();

            Route берег = Escape.find(снимок, method_24515(), body(), wet, 1, 40, 6000, нельзя);
            // Берега вдали от злых нет — берём любой.
            if (берег.moves().isEmpty() && evil.есть()) {
                берег = Escape.find(снимок, method_24515(), body(), plainWet, 1, 40, 6000, нельзя);
            }
            // A failed flight pushes the next shore search 20 ticks ahead through берегИскатьВ.
            boolean отошёл = flee(берег, "в воде — выбираюсь на сушу");
            // Не нашли берег — следующий поиск через секунду.
            if (!отошёл) берегИскатьВ = now + 20L;
            return отошёл;
        }
        refreshFlood();
        // On land the walker flees only from flowing water within body value 1, and asks Escape
        // for an enough of 3.
        if (flood.flowing() && flood.body(method_24515()) <= 1) {
            return flee(flood, 3, "рядом разливается вода");
        }
        return false;
    }

    /** Уходит, если рядом разливается вода. */
    private boolean flooded() {
        refreshFlood();
        // Because of short-circuit order, flee and its escape search run only when the flood flows
        // and reaches within 1.
        return flood.flowing()
                && flood.body(method_24515()) <= 1
                && flee(flood, 3, "на пути разливается вода");
    }

    private void refreshFlood() {
        floodAge++;
        // Refreshes only on a class_3218 world. Elsewhere floodAge keeps growing and the previous
        // flood stays in use.
        if (floodAge >= 4
                && method_37908() instanceof class_3218 level) {
            floodAge = 0;
            flood  = Flood.around(level, method_24515());
        }
    }

    /**
     * A plain fire flight uses the cached heat map with an enough of 5.
     */
    private void flee(String why) { flee(heat, 5, why); }

    private boolean flee(Hazard hazard, int enough, String why) {
        return flee(
                Escape.find(method_37908(), method_24515(), body(), hazard, enough),
                why);
    }

    /** Пускается по пути бегства, запомнив прежнюю цель. Пустой путь — бежать некуда. */
    private boolean flee(Route escape, String why) {
        // An empty route means there is no escape: the method returns false and leaves all state,
        // the goal included, untouched.
        if (escape.moves().isEmpty()) {
            // Жалуемся не чаще раза в две секунды.
            if (method_37908().method_8510() - nowhereAt >= 40) {
                nowhereAt = method_37908().method_8510();
                McFriend.LOGGER.info(ярлык() + "Ходок: ОПАСНО — {}, а отойти некуда",
                        why);
            }
            return false;
        }
        // The goal is saved only when a player ordered it; otherwise calm has nothing to resume.
        if (goal != null && orderedBy != null) {
            resumeGoal  = goal;
            resumeOwner = orderedBy;
        }
        // Background planning, leap, digging and rejoin are cancelled, so nothing from the old
        // plan runs during the flight.
        if (thinking != null) { thinking.drop(); thinking = null; }
        leaping = false; stopDigging();
        rejoinAt = -1;
        fleeing = true;
        // The goal becomes the last move's end, and instinct ends the flight once the route is
        // used up.
        goal = escape.moves().get(escape.moves().size() - 1).to();
        route = escape; next = Route.NONE; step = 0;
        stuck = 0;
        running = true;
        applyDefaultSpeed();
        // The hook runs after all state is set, so an override already sees the flight route.
        fled();
        McFriend.LOGGER.info(ярлык() + "Ходок: ОПАСНО — {}, отхожу в {} ({} ходов)",
                why, goal.method_23854(), escape.moves().size());
        return true;
    }

    /** Цель, если она не у огня, иначе — ближайшая клетка от неё подальше от жара. */
    private class_2338 cooler(class_2338 destination) {
        // Builds a fresh Heat instead of the cached field, so the check does not wait for the
        // four-call refresh.
        Heat around = Heat.of(method_37908());
        if (around.body(destination) >= 3) {
            return destination;
        }
        Route aside = Escape.find(method_37908(), destination, body(), around);
        // If no escape is found, the destination comes back unchanged even when it is hot.
        return aside.moves().isEmpty()
                ? destination : aside.moves().get(aside.moves().size() - 1).to();
    }

    /** Бегство окончено: останавливаемся и идём к прежней цели, если она была. */
    private void calm() {
        fleeing = false;
        // The local goal shadows the field; the saved values are copied into locals before the
        // fields are emptied.
        class_2338 goal = resumeGoal;
        UUID owner = resumeOwner;
        resumeGoal = null; resumeOwner = null;

        stop();
        if (goal != null) {
            // A null owner gives a null player; otherwise the player is looked up by UUID.
            class_1657 who = owner == null
                    ? null : method_37908().method_18470(owner);
            McFriend.LOGGER.info(ярлык() + "Ходок: продолжаю путь к {}",
                    goal.method_23854());
            sendTo(goal, who);
        }
    }

    /** Наибольшая скорость: пешая или в воздухе. */
    private double maxLeap() {
        Moves.Body body = body();
        // A walkCost of 4 gives a walking speed of 0.25, which is then compared against the air
        // speed.
        return Math.max(1.0 / body.walkCost(), Moves.airSpeed(body));
    }

    /** Тормозить ли: пути дальше нет или следующий ход круто сворачивает. */
    private boolean mustBrake(double ux, double uz) {
        // On the last step, or beyond it, the walker always brakes.
        if (step + 1 >= route.size()) {
            return true;
        }
        Move next = route.move(step + 1);
        double nx = next.to().method_10263() - next.from().method_10263();
        double nz = next.to().method_10260() - next.from().method_10260();
        double len = Math.sqrt(nx * nx + nz * nz);
        // A next move with no horizontal change also forces braking, since it has no direction to
        // compare.
        if (len < 1e-4) {
            return true;
        }
        // Dot product of the current direction with the next move's unit direction, assuming (ux,
        // uz) is a unit vector. With (1,0), a next move of (0,1) gives 0 and brakes, while (1,1)
        // gives about 0.707 and keeps speed.
        return (nx / len) * ux + (nz / len) * uz < 0.7;
    }

    /** Пишет в лог, обо что ударился прыжок и почему план этого не учёл. */
    private void crash(Move move) {
        счёт.врезался++;

        // The box is widened by 0.02 on both horizontal axes so that blocks just touching the body
        // are caught.
        class_238 box = method_5829().method_1009(0.02, 0.0, 0.02);
        List<class_2338> touched = new ArrayList<>(2);
        for (class_2338 cell : class_2338.method_10097(
                class_2338.method_49637(box.field_1323, box.field_1322, box.field_1321),
                class_2338.method_49637(box.field_1320, box.field_1325, box.field_1324))) {
            class_2680 state = method_37908().method_8320(cell);
            class_265 shape = state.method_26220(method_37908(), cell);
            // Cells for which method_1110 holds are skipped. Otherwise one matching part is enough
            // to record a cell, and break keeps it from being added twice.
            if (shape.method_1110()) {
                continue;
            }
            for (class_238 part : shape.method_1090()) {
                if (part.method_996(cell).method_994(box)) {
                    touched.add(cell.method_10062());
                    break;
                }
            }
        }

        List<class_2338> paid = new ArrayList<>(6);
        // paid receives the cells that the plan paid to break for this move.
        Moves.broken(method_37908(), move.from(), move.to(),
            method_17682(), method_17681(), move.kind(), paid);

        // Виновата задетая клетка, за снос которой план платил; иначе — первая задетая.
        class_2338 guilty = null;
        boolean known = false;
        // The first touched cell that the plan paid for wins and sets known; failing that, the
        // first touched cell is kept.
        for (class_2338 cell : touched) {
            if (paid.contains(cell)) {
                guilty = cell;
                known = true;
                break;
            }
            if (guilty == null) {
                guilty = cell;
            }
        }

        class_243 from = class_243.method_24955(move.from());
        double offX = method_23317()  - from.field_1352;
        double offZ = method_23321()  - from.field_1350;
        // Projects the offset onto the leap direction and its perpendicular. With a leap of (1,0)
        // and an offset of (0.8, 0.3), along is 0.8 and side is 0.3.
        double along = offX * leapX + offZ * leapZ;
        double side = -offX * leapZ + offZ * leapX;
        double takeoff = Terrain.footHeight(method_37908(), move.from());
        double landing = Terrain.footHeight(method_37908(), move.to());

        double flat = Math.sqrt(from.method_1025(class_243.method_24955(move.to())));
        // A DROP times the fall from takeoff height down to landing height; every other kind times
        // a jump by the climb from takeoff up to landing.
        double air = move.kind() == Move.Kind.DROP
            ? Moves.fallTicks(takeoff - landing)
            : Moves.jumpTicks(landing - takeoff);
        // If air time is zero or negative, the planned speed is 0 and no division happens.
        // Otherwise a distance of 3.0 over 12 ticks gives 0.25.
        double planned = air <= 0 ? 0.0 : flat / air;

        String why;
        // Causes are tried in order: nothing touched, a cell the plan paid for, a dip more than
        // 0.01 below the takeoff floor, then sideways drift beyond half of method_17681. The first
        // match wins.
        if (guilty == null) {
            why = "коробка ни во что не упирается — упёрся кто-то другой, не блок";
        } else if (known) {
            why = "план ЗНАЛ про эту клетку и заплатил за снос, а руки её не сломали";
        } else if (method_23318() < takeoff - 0.01) {
            why = String.format("дуга ушла ниже пола отрыва на %.2f — коридор туда не смотрит",
                takeoff - method_23318());
        } else if (Math.abs(side) > method_17681() / 2.0) {
            why = String.format("снесло вбок на %.2f, а коридор щупал полосу шириной %.2f",
                Math.abs(side), method_17681());
        } else {
            why = "ни одна из известных причин не подходит";
        }

        McFriend.LOGGER.info(ярлык() + "Ходок: УДАР на тике {} | ход {} {} -> {}",
            airTicks, move.kind(),
            move.from().method_23854(), move.to().method_23854());
        McFriend.LOGGER.info("   задел:      {}",
            touched.isEmpty() ? "ничего" : touched.toString());
        if (guilty != null) {
            McFriend.LOGGER.info("   это:        {} | в коридоре: {}",
                method_37908().method_8320(guilty).method_26204().method_9518().getString(),
                known ? "ДА" : "нет");
        }
        McFriend.LOGGER.info("   где он:     {} | вбок {} | прошёл {} из {}",
            String.format("%.2f, %.2f, %.2f", method_23317(), method_23318(), method_23321()),
            String.format("%+.2f", side), String.format("%.2f", along), String.format("%.2f", flat));
        McFriend.LOGGER.info("   высота:     ноги {} | пол отрыва {} | пол посадки {}",
            String.format("%.2f", method_23318()), String.format("%.2f", takeoff),
            String.format("%.2f", landing));
        McFriend.LOGGER.info("   скорость:   оторвался {} | план закладывал {}",
            String.format("%.3f", launchSpeed), String.format("%.3f", planned));
        McFriend.LOGGER.info("   ВЫВОД:      {}", why);
    }

}
