/*
 * Drives a walker body along a Route, one move per step, with leaps and drops done in two phases:
 * on the ground it either walks toward a computed take-off point or launches with a velocity sized
 * to the flight time, and in the air it holds that horizontal speed until it touches down and
 * checks how close it landed. The progress fields (step, stuck) and the leap fields (leaping,
 * airTicks, leftGround, crashed, launchSpeed, braking, leapX/leapZ) carry over between ticks, so
 * leap must be called every tick for the same move until step advances. Failures call blame first
 * and then rejoin or carryOn. отдышаться manages breath under water by holding in a door-bound air
 * pocket, diving toward the bottom or surfacing until full, and returns true when it has taken
 * over the body. method_5643 logs damage details before delegating.
 */
package net.jalvetra.friend.entity;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.move.Move;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.move.Terrain;
import net.minecraft.class_1282;
import net.minecraft.class_1314;
import net.minecraft.class_1937;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3486;
import net.minecraft.class_3532;

/**
 * The walker body: follows a {@link Route} move by move, leaps across gaps and, under water,
 * looks after its own breath.
 */
public class WalkerEntity extends class_1314 {

    /** The final target of the walk. */
    private class_2338 goal;

    /** The plan to reach {@link #goal}; executed step by step. */
    private Route route = Route.NONE;
    /** Index of the move being executed. */
    private int step;
    /** Ticks spent on the current step without progress (forces a re-plan when stuck). */
    private int stuck;

    /** Last tick ({@code field_6012}) on which the legs drove the body. */
    private int ногиВелиТик = Integer.MIN_VALUE;

    /** Tally of take-offs and how they ended. */
    private final LeapTally счёт = new LeapTally();

    /** The last leap that missed its landing. */
    private Move missed;

    private String ярлык = "";
    /** During a leap: whether one is under way, ticks airborne, whether it left the ground, whether it crashed. */
    private boolean leaping;
    private int airTicks;
    private boolean leftGround;
    private boolean crashed;
    /** Horizontal speed with which it launched — held in the air. */
    private double launchSpeed;
    /** Whether to slow down in the air before the landing. */
    private boolean braking;
    /** Horizontal flight direction, unit vector — along it we hold speed. */
    private double leapX, leapZ;
    /** Air pocket where it catches breath; it holds only while a door stands there. */
    private class_2338 пузырь;
    /** Diving to the bottom for an air pocket. */
    private boolean ныряю;
    /** Ticks with the head in water while inside the air pocket. */
    private int пузырьМокро;
    /** Surfacing to breathe until the air is full. */
    private boolean доПолного;
    /** Height at which surfacing began. */
    private double всплылY;
    /** Ticks since surfacing began. */
    private int всплылТиков;
    /** World tick until which the way up counts as closed. */
    private long вверхЗакрыто;


    /** A leap move while in water: reached = step done, slipped off or stuck = re-plan. */
    private void afloat(Move move) {
        // A target reached while in water still completes the step; the return keeps the slip and
        // stuck checks from running against a move that is already finished.
        if (reached(route.target(step))) { // already at the target
            step++;
            stuck = 0;
            if (step >= route.size()) arrived();
            return;
        }
        // Fell below the take-off block.
        if (method_23318() < Terrain.footHeight(method_37908(), move.from()) - 0.5) {
            // Being more than half a block below the take-off block's foot height means the leap
            // can no longer start from there, so the move is blamed and the route continues
            // through carryOn.
            McFriend.LOGGER.info(ярлык() + "Ходок: сорвался в воду с {} перед прыжком, пересчитываю",
                    move.from().method_23854());
            blame(move, "сорвался в воду перед прыжком");
            carryOn("сорвался в воду перед прыжком");
            return;
        }
        // A drop is simply driven on.
        if (move.kind() == Move.Kind.DROP) { drive(move); return; }
        // stuck counts calls without reaching the target, so the jump out of water is abandoned on
        // the 41st call.
        if (++stuck > 40) { // cannot jump out of the water
            McFriend.LOGGER.info(ярлык() + "Ходок: из воды не прыгнуть на {}, пересчитываю", move.to().method_23854());
            blame(move, "прыжок из воды");
            carryOn("прыжок из воды");
        }
    }

    /**
     * Called once per tick for a leap or drop move; the leaping flag selects between the ground
     * phase (approach or launch) and the air phase (hold speed, detect landing).
     */
    private void leap(Move move) {
        ногиВелиТик = field_6012;
        class_243 land = class_243.method_24955(move.to()); // bottom centre of the landing block
        // h is horizontal distance only; height is handled through footHeight. For example, body
        // at x 10.5 and landing centre at x 13.5 on the same z gives dx 3, dz 0, h 3.
        double dx = land.field_1352 - method_23317();
        double dz = land.field_1350 - method_23321();
        double h = Math.sqrt(dx * dx + dz * dz);

        if (!leaping) {
            // Without method_24828 there is no launch; in water or lava afloat handles the move,
            // otherwise the call just waits.
            if (!method_24828()) { // no take-off in mid-air
                if (method_5799() || method_5771()) afloat(move); // in water or lava
                return;
            }
            // After a drop the body may already stand on the target.
            if (move.kind() == Move.Kind.DROP && reached(route.target(step))) {
                step++;
                stuck = 0;
                if (step >= route.size()) arrived();
                return;
            }
            class_243 from = class_243.method_24955(move.from());
            // Slipped off the take-off block before jumping.
            if (method_23318() < Terrain.footHeight(method_37908(), move.from()) - 0.5) {
                McFriend.LOGGER.info(ярлык() + "Ходок: сорвался с {} перед прыжком, пересчитываю", move.from().method_23854());
                blame(move, "сорвался с кромки перед прыжком");
                carryOn("сорвался с кромки перед прыжком");
                return;
            }
            // Position relative to the line from the take-off block to the landing.
            double lineX = land.field_1352 - from.field_1352;
            double lineZ = land.field_1350 - from.field_1350;
            double lineLen = Math.sqrt(lineX * lineX + lineZ * lineZ);
            // A zero-length line gives a zero direction, which makes along and across both 0
            // instead of dividing by zero.
            double ux = lineLen < 1e-4 ? 0 : lineX / lineLen, uz = lineLen < 1e-4 ? 0 : lineZ / lineLen;
            double offX = method_23317() - from.field_1352, offZ = method_23321() - from.field_1350;
            double along = offX * ux + offZ * uz;        // distance along the line
            double across = -offX * uz + offZ * ux;      // offset to the side
            // Take-off point on the line: as far as the footing reaches, less one leap.
            double edge = Math.max(0, Terrain.footingReach(method_37908(), move.from(), ux, uz)
                    + method_17681() / 2 - 0.1 - maxLeap());
            // Flight time to the landing height and the top horizontal speed.
            double drop = Terrain.footHeight(method_37908(), move.to()) - method_23318();
            // edge is how far the footing lets the body go along the line, moved back by maxLeap
            // and clamped at 0. drop is the landing foot height minus method_23318, and it is
            // negated before fallTicks for drops.
            boolean dropping = move.kind() == Move.Kind.DROP;
            // Rounding up means a fractional flight time always counts as a whole extra tick.
            double flightTicks = Math.ceil(dropping ? Moves.fallTicks(-drop) : Moves.jumpTicks(drop));
            // runPossible is the top horizontal speed per tick: 1/walkCost for drops, maxLeap for
            // leaps.
            double runPossible = dropping ? 1.0 / body().walkCost() : maxLeap();
            // Keeps a 10% margin. With 11 flight ticks and runPossible 0.3 the limit is 2.97, so h
            // 2.5 can be taken from where the body stands.
            boolean runTakesIt = h <= flightTicks * runPossible * 0.9;
            // && binds tighter than ||, so launch happens when on the line and in range, or
            // whenever along has reached edge, on the line or not.
            boolean offLine = Math.abs(across) > 0.15;
            // Take off when on the line with speed to spare, or once the take-off point is reached.
            if (!offLine && runTakesIt || !(along < edge)) {
                double runSpeed = h / flightTicks;
                double have = method_18798().method_37267();
                double holeReach = Math.max(0, Terrain.footingReach(method_37908(), move.to(), ux, uz)
                        + method_17681() / 2 - 0.1);                     // room on the landing
                double withHole = (h + holeReach) / flightTicks;
                // Speed starts from the slowest speed that covers h and is raised to the current
                // speed, but never above withHole, which would carry it past the room on the
                // landing. It is then clamped to 0.15..runPossible. With h 3, 12 ticks, current
                // speed 0.1 and holeReach 0.8: max(0.25, 0.1) = 0.25, min with 0.3167 = 0.25, and
                // the clamp keeps 0.25.
                double speed = h < 1e-4 ? 0
                        : class_3532.method_15350(Math.min(Math.max(runSpeed, have), withHole), 0.15, runPossible);
                // Converted to degrees by 180/π and turned by -90; the same yaw feeds
                // method_36456, method_5636 and, when глядетьГлазами returns false, field_6241.
                float yaw = (float) (class_3532.method_15349(dz, dx) * (180F / Math.PI)) - 90F;
                method_36456(yaw);
                method_5636(yaw);
                if (!глядетьГлазами(method_33571().method_1019(class_243.method_1030(0, yaw).method_1021(4)), false))
                    field_6241 = yaw;
                // Horizontal velocity is the unit direction times speed. A leap gets vertical
                // 0.42, while a drop keeps its current vertical speed.
                method_18800(h < 1e-4 ? 0 : dx / h * speed, dropping ? method_18798().field_1351 : 0.42,
                        h < 1e-4 ? 0 : dz / h * speed);
                this.field_6007 = true;
                // Leap state is reset here. The direction leapX/leapZ is fixed at launch, so the
                // air phase never turns the flight, it only holds the speed along this line.
                leaping = true;
                airTicks = 0;
                leftGround = false;
                crashed = false;
                launchSpeed = speed;
                if (dropping) счёт.сходов++; else счёт.прыжков++;
                braking = mustBrake(ux, uz);
                leapX = h < 1e-4 ? 0 : dx / h;
                leapZ = h < 1e-4 ? 0 : dz / h;
                trace("ОТРЫВ", h);
                McFriend.LOGGER.info("Ходок: ОТРЫВ {} -> {} | мимо середины {} | вбок {} | лететь {} | скорость {} | полёт {} тиков (было бы 11,0) | тормоз={}",
                        move.from().method_23854(), move.to().method_23854(), String.format("%+.3f", along),
                        String.format("%+.3f", across), String.format("%.2f", h), String.format("%.3f", speed),
                        String.format("%.1f", flightTicks), braking);
                return;
            }

            // Walk up to the take-off point.
            double aimX = from.field_1352 + ux * edge, aimZ = from.field_1350 + uz * edge;
            // The aim point lies on the line at distance edge from the take-off centre, so a body
            // that is off to the side is steered back onto the line while it approaches.
            method_5962().method_6239(aimX, from.field_1351, aimZ, 1.0);
            class_243 aim = new class_243(aimX, from.field_1351 + method_5751(), aimZ);
            // Look at least 3 blocks ahead along the line.
            if (aim.method_1022(method_33571()) < 3) {
                // A gaze point closer than 3 blocks is pushed to 3 blocks ahead of the eyes along
                // the line, keeping the original height.
                class_243 eye = method_33571();
                aim = new class_243(eye.field_1352 + ux * 3, aim.field_1351, eye.field_1350 + uz * 3);
            }
            if (!глядетьГлазами(aim, false))
                method_5988().method_20248(aim.field_1352, aim.field_1351, aim.field_1350);
            trace("К КРОМКЕ до неё " + String.format("%.2f", edge - along), h);
            return;
        }

        // In the air: keep the horizontal speed along the flight direction.
        airTicks++;
        trace("полёт", h);
        // leftGround latches, so a body that lands again still counts as having flown.
        if (!method_24828()) leftGround = true;
        // Requiring more than 2 airborne ticks and leftGround stops the launch tick, while still
        // on the ground, from counting as a landing. Landing in water also ends the leap.
        if ((method_24828() || method_5799()) && airTicks > 2 && leftGround) {
            // Landed on the ground or in water.
            leaping = false;
            crashed = false;
            // Success means landing within 0.75 horizontally of the landing centre: 0.5 off
            // advances the step, 1.2 off counts as a miss.
            if (h < 0.75) {
                step++;
                stuck = 0;
                if (step >= route.size()) arrived();
            } else {
                счёт.промахов++;
                McFriend.LOGGER.info(ярлык() + "Ходок: промахнулся мимо {}, не долетел {} бл",
                        move.to().method_23854(), String.format("%.1f", h));
                // The missed move is remembered and blamed before rejoin tries to pick up the
                // route from the landing spot.
                missed = move;
                blame(move, "промахнулся мимо посадки");
                // Rejoin the route from where it landed, else re-plan.
                if (!rejoin()) carryOn("промахнулся мимо посадки");
            }
        } else if (airTicks > 40) {
            // More than 40 ticks without landing is counted as hanging and ends the leap through
            // carryOn.
            счёт.завис++;
            leaping = false;
            McFriend.LOGGER.info(ярлык() + "Ходок: завис в воздухе, пересчитываю");
            carryOn("завис в воздухе");
        } else if (field_5976 && !crashed) { // hit a wall in flight
            crashed = true;                  // reported once per leap
            crash(move);
        } else if (!crashed) {
            // Hold speed along the flight direction, slowing down near the landing when braking.
            double acrossNow = dx * leapX + dz * leapZ;
            // acrossNow is the remaining distance projected on the launch direction. Once it
            // reaches zero or less the landing has been passed and speed is no longer forced.
            if (acrossNow > 0.0001) {
                // Braking caps speed at half the remaining distance: with launch speed 0.3 and 0.4
                // left, it flies at 0.2.
                double fly = braking ? Math.min(launchSpeed, acrossNow / 2) : launchSpeed;
                class_243 mv = method_18798();
                method_18800(leapX * fly, mv.field_1351, leapZ * fly); // vertical speed left as is
            }
        }
    }

    /**
     * Logs only when field_9236 is false; the health shown after the hit is clamped at 0 in the
     * log alone, and super's result is returned unchanged.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (!method_37908().field_9236) {
            McFriend.LOGGER.info(ярлык() + "Ходок: УРОН {} от «{}» | здоровье {} -> {} | стоял {} | ход {} из {} | в прыжке={}",
                    String.format("%.1f", amount), source.method_5525(),
                    String.format("%.1f", method_6032()), String.format("%.1f", Math.max(0, method_6032() - amount)),
                    method_24515().method_23854(), step, route.size(), leaping);
        }
        return super.method_5643(source, amount);
    }

    /** Whether this walker looks after its breath under water; off by default. */
    protected boolean hasWaterDoor() { return false; }

    /**
     * Breath under water: stays in an air pocket, dives to the bottom for one or surfaces to breathe.
     * Returns true when it took over the body this tick.
     */
    private boolean отдышаться() {
        // Checks in priority order: an existing air pocket, then surfacing until full, then
        // deciding whether to dive or surface; each branch that steers the body returns true.
        class_1937 level = method_37908();
        // The pocket holds only while the block at пузырь is a class_2323 and method_5669 is below
        // method_5748.
        if (пузырь != null) {
            boolean цела = level.method_8320(пузырь).method_26204() instanceof class_2323;
            if (цела && method_5669() < method_5748()) {
                if (method_5777(class_3486.field_15517)) {
                    // More than 20 consecutive ticks with the head in water drops the pocket; any
                    // dry tick resets the count.
                    if (++пузырьМокро > 20) { // the pocket did not form
                        McFriend.LOGGER.info(ярлык() + "Ходок: в пузыре {} голова в воде (воздуха {}) — пузырь не вышел, решаю заново",
                                пузырь.method_23854(), method_5669());
                        пузырь = null;
                        пузырьМокро = 0;
                        return false;
                    }
                } else {
                    пузырьМокро = 0;
                }
                держаться();
                return true;
            }
            // The pocket is left either because the door is gone or because air is full, and in
            // both cases the route continues.
            McFriend.LOGGER.info(ярлык() + "Ходок: {} в {} — иду дальше",
                    цела ? "отдышался" : "пузыря нет", пузырь.method_23854());
            пузырь = null;
            пузырьМокро = 0;
            carryOn("отдышался");
            return false;
        }
        // The pocket branch above runs for every walker, but surfacing and diving run only when
        // hasWaterDoor is overridden to return true.
        if (!hasWaterDoor()) return false;
        if (доПолного) {
            // Surfacing ends when air is full, or when method_24828 holds outside water. If
            // упёрсяВверх reports true, control falls through to the dive or surface decision.
            if (method_5669() >= method_5748() || method_24828() && !method_5799()) {
                доПолного = false;
                McFriend.LOGGER.info(ярлык() + "Ходок: отдышался наверху ({} из {}) — снова в путь",
                        method_5669(), method_5748());
                if (goal != null) carryOn("отдышался наверху");
                return false;
            }
            if (!упёрсяВверх()) {
                наверх();
                return true;
            }
        }
        if (!method_5777(class_3486.field_15517)) {
            // With the head out of water, any dive in progress is cancelled.
            ныряю = false;
            return false;
        }
        int воздух = method_5669();
        class_2338 at = method_24515();
        int дно = доДна(at);
        // Low means under a third of the maximum, for example below 100 out of 300.
        boolean мало = воздух < method_5748() / 3;
        if (!ныряю) {
            // Air needed to reach the next breathing spot on the route.
            int ходов = ходовДоПередышки();
            // 10 air per move plus 30, so 5 moves need 80. No breathing spot within reach becomes
            // 1000000, which no air value can meet.
            int поПути = ходов < 0 ? 1000000 : ходов * 10 + 30;
            if (дно == 0) {
                boolean впереди = step < route.size();
                // When доДна gives 0, the walker keeps going if air is not low and there is
                // nothing ahead, the spot is affordable, or air is within 20 of the maximum;
                // otherwise it makes a pocket here.
                if (!мало && (!впереди || поПути <= воздух || воздух >= method_5748() - 20)) return false;
                return пузырьТут(at, воздух);
            }
            if (поПути <= воздух) return false;
        }
        // While level.method_8510 is below вверхЗакрыто, the surface counts as unreachable (-1),
        // which pushes the choice toward the bottom.
        int поверхность = level.method_8510() < вверхЗакрыто ? -1 : доПоверхности(at);
        // 1000000 marks an unreachable side. Cost is swimming time at 0.19 blocks per tick down
        // and 0.15 up, plus 30.
        int вниз = дно < 0 ? 1000000 : воздухаНа(дно, 0.19);
        int вверх = поверхность < 0 ? 1000000 : воздухаНа(поверхность, 0.15);
        // A dive already under way gets 30 extra air so it is not abandoned halfway.
        boolean можноВниз = вниз < 1000000 && вниз <= воздух + (ныряю ? 30 : 0);
        boolean можноВверх = вверх <= воздух;
        // When the route goes deeper, the bottom is preferred if it is reachable, or if neither
        // side is reachable and the bottom is no costlier. Otherwise the bottom is chosen only
        // when cheaper and either reachable or the surface is not.
        boolean кДну = маршрутГлубже(at)
                ? можноВниз || !можноВверх && вниз < 1000000 && вниз <= вверх
                : вниз < вверх && (можноВниз || !можноВверх);
        int надо = кДну ? вниз : вверх;
        // Action starts while diving, when air is low, or once air is within 20 of the chosen
        // cost.
        boolean пора = ныряю || мало || надо < 1000000 && воздух <= надо + 20;
        if (!пора) return false;
        if (дно == 0) return пузырьТут(at, воздух);
        if (кДну) {
            if (!ныряю) {
                McFriend.LOGGER.info(ярлык() + "Ходок: воздуха {} из {}, до дна {} бл — {}, иду ко дну за пузырём",
                        воздух, method_5748(), дно,
                        можноВниз ? "успею" : "не успеть никуда, ко дну ближе");
                ныряю = true;
            }
            // Diving centres the body and caps vertical speed at 0, so the body can only sink or
            // hold.
            кСередине();
            class_243 v = method_18798();
            method_18800(v.field_1352, Math.min(v.field_1351, 0.0), v.field_1350); // no rising while diving
            method_6093();
            return true;
        }
        McFriend.LOGGER.info(ярлык() + "Ходок: воздуха {} из {}, до дна {}, до поверхности {} — {}, наверх и дышать до полного",
                воздух, method_5748(),
                дно < 0 ? "не найти" : дно + " бл",
                поверхность < 0 ? "не выплыть" : поверхность + " бл",
                можноВверх ? "ко дну не успею" : "не успеть никуда, наверх ближе");
        // доПолного makes later ticks take the surfacing branch until air is full. всплылY and
        // всплылТиков record the start.
        ныряю = false;
        доПолного = true;
        всплылY = method_23318();
        всплылТиков = 0;
        наверх();
        return true;
    }

    /** Air ticks needed to swim the given number of blocks at the given speed per tick, plus a margin. */
    private int воздухаНа(int блоков, double заТик) {
        // Rounds up and adds 30: 5 blocks at 0.19 gives ceil(26.3) = 27, so 57 in all.
        return (int) Math.ceil(блоков / заТик) + 30;
    }

    /** Moves until the next breathing spot on the route (at most 40 ahead), or -1 if none. */
    private int ходовДоПередышки() {
        // Scans at most 40 moves. The count includes the breathing move itself, so a spot at the
        // current step gives 1.
        int last = Math.min(route.size(), step + 40);
        for (int i = step; i < last; i++) {
            if (передышка(route.move(i))) return i - step + 1;
        }
        return -1;
    }

}
