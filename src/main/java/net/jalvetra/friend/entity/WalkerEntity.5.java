/*
 * Moves a walking mob cell by cell along a planned Route and handles the jobs that come up along
 * the way: turning to press a button or lever, backing off a doorway and then shutting the door or
 * gate behind her, climbing ladder and swim moves, and freeing herself when she is inside blocks
 * or slowed by them. The `turning` counter is shared: pressUp and closeUp both spend it through
 * turnTo, so a pending press keeps its turn when a door is dropped. Door shutting runs in order:
 * закрытьДверь starts отходит, which walks her back and then sets a six-tick turn, and closeUp
 * then shuts the door. When выбраться finds her stuck, it drops the route, next route and planner,
 * walks her toward an exit, digs if that fails, and later calls replan once things settle.
 */
package net.jalvetra.friend.entity;
import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.move.Breaking;
import net.jalvetra.friend.move.Move;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.move.Thinker;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1314;
import net.minecraft.class_1569;
import net.minecraft.class_1937;
import net.minecraft.class_2269;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2401;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3726;

public class WalkerEntity extends class_1314 {
    private class_2338 goal;
    /**
     * Route.NONE while there is nothing to follow; a `step` at or past route.size() means the
     * route has been walked and arrived() is due.
     */
    private Route route = Route.NONE;
    /**
     * Index of the current move; порогЗакрыть reads move step-1, so it only looks at the route
     * when step is between 1 and route.size().
     */
    private int step;
    /**
     * Ticks without progress; turnTo resets it to 0, and rungDrive gives up on a move once it
     * passes 120.
     */
    private int stuck;
    /**
     * Door or gate cell she means to shut, or null; неЗакрывать clears it only when given this
     * same cell.
     */
    private class_2338 opened;
    /**
     * Together with дверьДела, lets closeUp go on to a second door leaf.
     */
    private boolean закрыватьЗаСобой;
    private boolean дверьДела;
    /**
     * Button or lever cell to use once the turn toward it finishes.
     */
    private class_2338 toPress;
    /**
     * Ticks left in the current turn; each turnTo call covers 1/turning of the remaining angle.
     */
    private int turning;
    private class_2338 digging;
    /**
     * Break fraction from 0 to 1 for `digging`.
     */
    private double digProgress;
    private int sinceSwing;
    /**
     * Pending route planner job; it is dropped when she gets stuck.
     */
    private Thinker thinking;
    private Route next = Route.NONE;
    /**
     * Route cell the door should be shut from; порогЗакрыть fires once the last started move
     * begins here.
     */
    private class_2338 закрытьИз;
    /**
     * Ticks left for backing away from the door; above 0 means отходит is in charge.
     */
    private int отходитТиков;
    private class_243 отходитКуда;
    /** Game time of the last "nowhere to go" log line; keeps it to once per 100 ticks. */
    private long некудаКогда = -1000;
    /** -1 = not waiting; else ticks spent waiting for the surroundings to settle before replanning. */
    private int пережидаю = -1;
    /**
     * When set, getting free does not start the wait-then-replan.
     */
    private boolean fleeing;
    /**
     * Door shutting is skipped while set; it is cleared when she gets stuck.
     */
    private boolean leaping;

    /**
     * Returns true while busy with a press: it turns first, and on the tick the turn ends it
     * swings, uses the block once, and clears toPress. A block that is neither a button nor a
     * lever just gets the swing.
     */
    private boolean pressUp() {
        if (toPress == null || turning <= 0) return false;
        if (turnTo(toPress)) return true;
        // The state is read only after the turn ends, so the block acted on is whatever stands
        // there now.
        class_2680 state = method_37908().method_8320(toPress);
        method_6104(class_1268.field_5808);
        if (state.method_26204() instanceof class_2269 b) {
            b.method_21845(state, method_37908(), toPress, null);
            McFriend.LOGGER.info(ярлык() + "Ходок: нажал кнопку {}", toPress.method_23854());
        } else if (state.method_26204() instanceof class_2401 l) {
            l.method_21846(state, method_37908(), toPress, null);
            McFriend.LOGGER.info(ярлык() + "Ходок: дёрнул рычаг {}", toPress.method_23854());
        }
        toPress = null;
        return true;
    }

    /** Stops in place and turns body and head toward the block a share of the way
     *  per tick; returns true while the turn is still going. */
    private boolean turnTo(class_2338 cell) {
        // Horizontal velocity is zeroed and vertical velocity kept, and the move target is set to
        // where she stands, so she turns in place instead of drifting.
        method_18800(0.0, method_18798().field_1351, 0.0);
        method_5962().method_6239(method_23317(), method_23318(), method_23321(), 1.0);
        stuck = 0;
        class_243 at = class_243.method_24953(cell);
        double dx = at.field_1352 - method_23317(), dz = at.field_1350 - method_23321();
        double flat = Math.sqrt(dx * dx + dz * dz);
        // Converts atan2 from degrees off the +x axis into Minecraft yaw, where 0 faces +z: dx=0,
        // dz=1 gives 90-90=0.
        float want = (float) (class_3532.method_15349(dz, dx) * (180.0 / Math.PI)) - 90F;
        // Wrapping takes the short way round, and dividing by the ticks left spaces the steps
        // evenly: from 0 toward 90 with turning 6 gives 15, then 75/5=15 more, and so on, landing
        // exactly on the target when turning is 1.
        float body = method_36454() + class_3532.method_15393(want - method_36454()) / turning;
        method_36456(body);
        method_5636(body);
        // When глядетьГлазами returns false, the head yaw follows the body instead.
        if (!глядетьГлазами(at, true)) field_6241 = body;
        double pitch = at.field_1351 + 0.5 - method_23320();
        // Negated atan2 of height over flat distance, so a target above her gives a negative
        // pitch.
        method_36457((float) -(class_3532.method_15349(pitch, flat) * (180.0 / Math.PI)));
        turning--;
        return turning > 0;
    }

    /**
     * True while she backs off a door or turns toward one, meaning a turn with no press pending.
     */
    public boolean закрываетДверь() {
        return opened != null && (отходитТиков > 0 || (turning > 0 && toPress == null));
    }

    /** Starts the turn to shut the door once the route has moved on from the cell
     *  she should shut it from; not while leaping, and not while standing in the doorway. */
    private boolean порогЗакрыть() {
        if (opened == null || закрытьИз == null || leaping) return false;
        // Only fires when the move she last started began at закрытьИз, which means she has
        // stepped past that cell.
        if (step <= 0 || step > route.size()
                || !route.move(step - 1).from().equals(закрытьИз)) return false;
        // Standing in the doorway itself drops the shut plan's cell without turning, so she never
        // shuts a door onto herself.
        if (method_24515().equals(opened)) {
            закрытьИз = null;
            return false;
        }
        закрытьИз = null;
        turning = 6;
        return true;
    }

    /** Gives up on shutting a door that is more than 8 blocks away. */
    private void забытьДальнююДверь() {
        // Squared distance against 64, which is 8 squared; passing `opened` itself makes
        // неЗакрывать clear it.
        if (opened != null && method_19538().method_1025(class_243.method_24953(opened)) > 64)
            неЗакрывать(opened);
    }

    /** Backs off the threshold, straight away from the door, for up to 20 ticks. */
    private void отойтиОтДвери() {
        class_243 wall = class_243.method_24955(opened);
        class_243 from = class_243.method_24955(закрытьИз);
        // The point lies one more step along the line from the door through the neighbour: door at
        // (0,64,0) and neighbour at (1,64,0) give bottom centres (0.5,64,0.5) and (1.5,64,0.5), so
        // she aims for (2.5,64,0.5).
        отходитКуда = from.method_1019(from.method_1020(wall));
        отходитТиков = 20;
        // Cleared here, so for a door set through закрытьДверь the shut comes from отходит, not
        // порогЗакрыть.
        закрытьИз = null;
    }

    public void закрытьДверь(class_2338 дверь, class_2338 рядом) {
        opened = дверь.method_10062();
        закрытьИз = рядом.method_10062();
        дверьДела = true;
        отойтиОтДвери();
    }

    public boolean закроетЗаСобой() {
        return opened != null;
    }

    public void неЗакрывать(class_2338 pos) {
        if (pos == null || !pos.equals(opened)) return;
        opened = null;
        закрытьИз = null;
        отходитТиков = 0;
        отходитКуда = null;
        дверьДела = false;
        // A pending button or lever press keeps its turn.
        if (toPress == null) turning = 0;
    }

    /** Walks back from the door until 1.3 blocks clear of it or the ticks run out,
     *  then queues the turn to shut it. */
    private boolean отходит() {
        if (отходитТиков <= 0) return false;
        // Horizontal distance from the door's bottom centre; a dropped door also counts as clear.
        boolean out = opened == null
                || method_19538().method_1020(class_243.method_24955(opened)).method_37267() >= 1.3;
        // The pre-decrement caps the back-off at 20 ticks even if she never gets 1.3 clear.
        if (out || --отходитТиков <= 0) {
            отходитТиков = 0;
            отходитКуда = null;
            if (opened != null) turning = 6;
            else if (!route.isEmpty() && step >= route.size()) {
                arrived();
                return true;
            }
            return false;
        }
        method_5962().method_6239(отходитКуда.field_1352, отходитКуда.field_1351, отходитКуда.field_1350, 1.0);
        return true;
    }

    /** Turns to the opened door or gate and shuts it; for a double door the second
     *  leaf is shut next. */
    private boolean closeUp() {
        // Returns true while busy: the turn runs first, then the shut happens on the tick the turn
        // ends.
        if (opened == null || turning <= 0) return false;
        if (turnTo(opened)) return true;
        class_2680 state = method_37908().method_8320(opened);
        if (Terrain.openableDoor(state) && !Terrain.shut(state)) {
            method_6104(class_1268.field_5808);
            ((class_2323) state.method_26204()).method_10033(this, method_37908(), state, opened, false);
            McFriend.LOGGER.info(ярлык() + "Ходок: закрыл за собой дверь {}", opened.method_23854());
            // The second leaf is sought only when закрыватьЗаСобой or дверьДела is set.
            class_2338 second = !закрыватьЗаСобой && !дверьДела ? null : вторая(method_37908(), opened, state);
            if (second != null) {
                McFriend.LOGGER.info(ярлык() + "Ходок: двойная — закрываю и вторую створку {}",
                        second.method_23854());
                // She keeps `opened` pointed at the next leaf and returns early, so the six-tick
                // turn and shut repeat for it.
                opened = second;
                turning = 6;
                return true;
            }
        } else if (Terrain.openableGate(state) && !Terrain.shutGate(method_37908(), opened)) {
            method_6104(class_1268.field_5808);
            // A gate is shut by writing its open property as false directly, then playing the
            // sound by hand.
            method_37908().method_8652(opened, state.method_11657(class_2349.field_11026, false), 10);
            method_37908().method_8396(null, opened, class_3417.field_14861, class_3419.field_15245, 1, 1);
            McFriend.LOGGER.info(ярлык() + "Ходок: закрыл за собой калитку {}", opened.method_23854());
        }
        // Reached after a shut, or when the block is no longer an open door or gate; either way
        // the plan ends.
        opened = null;
        дверьДела = false;
        // A finished route that was held up by the door reports arrival here.
        if (!route.isEmpty() && step >= route.size()) arrived();
        return true;
    }

    /** The open other leaf of a double door facing the same way, else null. */
    private static class_2338 вторая(class_1937 world, class_2338 pos, class_2680 mine) {
        if (!(mine.method_26204() instanceof class_2323)) return null;
        // The other leaf must face the same way as this one.
        class_2350 face = mine.method_11654(class_2323.field_10938);
        // Work from the lower half, whichever half was given.
        class_2338 bottom = mine.method_11654(class_2323.field_10946) == class_2756.field_12609 ? pos.method_10074() : pos;
        // Checks both sides, one turned clockwise and one counter-clockwise from the facing.
        for (class_2350 side : new class_2350[]{face.method_10170(), face.method_10160()}) {
            class_2338 spot = bottom.method_10093(side);
            class_2680 kin = world.method_8320(spot);
            if (Terrain.openableDoor(kin) && !Terrain.shut(kin)
                    && kin.method_11654(class_2323.field_10938) == face
                    && kin.method_11654(class_2323.field_10946) == class_2756.field_12607) {
                // Skipped when a living hostile mob stands in that doorway.
                class_238 slot = new class_238(spot).method_1012(0, 1, 0);
                if (world.method_8390(class_1308.class, slot, m ->
                        m.method_5805() && m instanceof class_1569).isEmpty())
                    return spot.method_10062();
            }
        }
        return null;
    }

    /** On a ladder or swim move: going up, done once her feet reach the target's
     *  height; going down, once they reach the rung floor below. */
    private boolean rungDone(Move move) {
        if (move.kind() != Move.Kind.LADDER && move.kind() != Move.Kind.SWIM) return true;
        // Example: a move from y 64 to y 65 is done once her feet reach 64.95.
        int rise = move.to().method_10264() - move.from().method_10264();
        if (rise > 0) return method_23318() >= move.to().method_10264() - 0.05;
        if (rise < 0) return method_23318() <= Moves.rungFloor(method_37908(), move.to()) + 0.05;
        return true;
    }

    private void rungDrive(Move move) {
        int rise = move.to().method_10264() - move.from().method_10264();
        // Climbing up uses the column she starts in; going down uses the one she ends in.
        class_2338 col = rise > 0 ? move.from() : move.to();
        class_243 c = class_243.method_24955(col);
        // Aim 0.45 off the column's centre toward the target cell.
        double gx = move.to().method_10263() - col.method_10263(), gz = move.to().method_10260() - col.method_10260();
        double gn = Math.sqrt(gx * gx + gz * gz);
        // Aims 0.45 toward the target cell: column at x 0 with the target at x 1 puts the aim at
        // 0.5+0.45=0.95. A purely vertical move keeps the centre, and the 1e-4 check avoids
        // dividing by zero.
        if (gn > 1e-4) c = c.method_1031(gx / gn * 0.45, 0, gz / gn * 0.45);
        if (rise > 0) method_5993().method_6233();
        // The move target is parked on her own position so it does not fight the velocity set
        // below.
        method_5962().method_6239(method_23317(), method_23318(), method_23321(), 1.0);
        if (!глядетьГлазами(new class_243(c.field_1352, method_23318() + method_5751(), c.field_1350), true))
            method_5988().method_20248(c.field_1352, method_23318() + method_5751(), c.field_1350);
        // Horizontal pull is capped at 0.1 per tick; vertical motion is left as it is.
        class_243 v = method_18798();
        // Example: at x 0.5 with the aim at 0.95 the gap is 0.45, which clips to 0.1 per tick.
        method_18800(class_3532.method_15350(c.field_1352 - method_23317(), -0.1, 0.1), v.field_1351,
                class_3532.method_15350(c.field_1350 - method_23321(), -0.1, 0.1));
        if (++stuck > 120) { jammed(move); blame(move, "застрял на ходу"); carryOn("застрял на ходу"); }
    }

    /** Within 0.45 of the cell's centre horizontally and less than a block off vertically. */
    private boolean reached(class_2338 cell) {
        class_243 t = class_243.method_24955(cell);
        double dx = method_23317() - t.field_1352, dz = method_23321() - t.field_1350;
        // 0.2025 is 0.45 squared.
        return dx * dx + dz * dz < 0.2025
                && Math.abs(method_23318() - t.field_1351) < 1.0;
    }

    /** Prefix for her log lines. */
    private String ярлык = "";
    private int выбираюсь; // ticks spent getting free
    private int полегку;     // ticks spent walking toward the exit before digging
    private class_2338 выход;

    /**
     * Null or empty gives no prefix; anything else gives "[by] ".
     */
    public void ярлык(String by) { ярлык = by == null || by.isEmpty() ? "" : "[" + by + "] "; }
    private String ярлык() { return ярлык; }

    /**
     * Gets her free when she is inside blocks, slowed by a block she is stuck in,
     * or standing where she must not: first she walks toward an exit for a while,
     * then she digs out, highest blocks first. Returns true while she is busy with it.
     */
    private boolean выбраться() {
        List<class_2338> мешают = вБлоках();
        // A non-zero movement multiplier means a block she stands in is slowing her.
        boolean вязнет = field_17046.method_1027() > 1e-7;
        // Checked only when nothing else holds her, since it is the costliest check.
        class_2338 наНельзя = мешают.isEmpty() && !вязнет ? стоитНаНельзя() : null;
        if (мешают.isEmpty() && !вязнет && наНельзя == null) {
            if (выбираюсь > 0) {
                McFriend.LOGGER.info(ярлык() + "Ходок: выбрался за {} тиков, стою в {}",
                        выбираюсь, method_24515().method_23854());
                выбираюсь = 0;
                полегку = 0;
                выход = null;
                stopDigging();
                // The settle wait starts only if there is a goal and she is not fleeing.
                пережидаю = goal != null && !fleeing ? 0 : -1;
            }
            // After getting free, wait up to 40 ticks for things to settle, then replan.
            if (пережидаю >= 0) {
                // Replans only when there is no route and no planner job, and otherwise drops the
                // wait.
                if (goal != null && !fleeing && route.isEmpty() && thinking == null) {
                    if (пережидаю < 40 && неУлеглось()) {
                        пережидаю++;
                    } else {
                        McFriend.LOGGER.info(ярлык() + "Ходок: вокруг улеглось за {} тиков — считаю путь",
                                пережидаю);
                        пережидаю = -1;
                        replan();
                    }
                } else {
                    пережидаю = -1;
                }
            }
            return false;
        }
        // The post-increment makes this block run only on the first stuck tick, where the route,
        // next route, planner job and leap are all dropped.
        if (выбираюсь++ == 0) {
            McFriend.LOGGER.info(ярлык() + "Ходок: ЗАСТРЯЛ в {} — {}",
                    method_24515().method_23854(),
                    наНельзя != null
                            ? "стою на " + method_37908().method_8320(наНельзя).method_26204().method_9518().getString()
                            + ", поиску тут стоять нельзя — схожу"
                            : мешают.isEmpty() ? "вязну"
                            : "в блоке " + method_37908().method_8320(мешают.get(0)).method_26204().method_9518().getString()
                            + (мешают.size() > 1 ? " и ещё " + (мешают.size() - 1) : ""));
            if (thinking != null) {
                thinking.drop();
                thinking = null;
            }
            route = Route.NONE;
            next = Route.NONE;
            step = 0;
            stuck = 0;
            leaping = false;
        }
        boolean толькоВязнет = мешают.isEmpty() && наНельзя == null;
        // She walks for 100 ticks when she is only slowed and the slowing blocks do not break
        // fast, and for 30 ticks otherwise.
        int полегкуДо = толькоВязнет && !быстроЛомается(вязкие()) ? 100 : 30;
        if (полегку < полегкуДо) {
            полегку++;
            // The exit is found once and reused until a broken block resets it.
            if (выход == null) выход = кудаВыйти();
            if (выход != null) {
                class_243 куда = class_243.method_24955(выход);
                method_5942().method_6340();
                method_5962().method_6239(куда.field_1352, куда.field_1351, куда.field_1350, 1.0);
                if (!глядетьГлазами(куда.method_1031(0, method_5751(), 0), false))
                    method_5988().method_20248(куда.field_1352, куда.field_1351 + method_5751(), куда.field_1350);
                // She jumps when the exit's cell is above her feet's cell and she is on the
                // ground.
                if (выход.method_10264() > class_3532.method_15357(method_23318() + 0.01) && method_24828())
                    method_5993().method_6233();
                return true;
            }
        }
        List<class_2338> ломать = new ArrayList<>(мешают);
        ломать.addAll(вязкие());
        if (наНельзя != null) ломать.add(наНельзя);
        ломать.sort((a, b) -> Integer.compare(b.method_10264(), a.method_10264()));
        for (class_2338 клетка : ломать) {
            class_2680 state = method_37908().method_8320(клетка);
            double ticks = Breaking.ticks(method_37908(), клетка, state, this);
            // A break time of 1e6 ticks or more counts as unbreakable, and the next cell is tried.
            if (ticks >= 1e6) continue;
            выкапывать(клетка, state);
            return true;
        }
        if (method_37908().method_8510() - некудаКогда >= 100L) {
            некудаКогда = method_37908().method_8510();
            McFriend.LOGGER.info(ярлык() + "Ходок: ЗАСТРЯЛ в {} — и выбраться некуда: кругом неломаемое",
                    method_24515().method_23854());
        }
        // Nothing can be broken, so she stands still but still reports herself busy.
        method_5942().method_6340();
        return true;
    }

    /** The block she stands on when she is grounded on a spot she can't stand at,
     *  else null. */
    private class_2338 стоитНаНельзя() {
        // Only checked when she is on the ground and not in water or lava.
        if (!method_24828() || method_5799() || method_5771()) return null;
        class_2338 ноги = method_24515();
        double рост = body().height();
        if (Terrain.standable(method_37908(), ноги, рост)
                || Terrain.standable(method_37908(), ноги.method_10084(), рост)) return null;
        class_2338 ниже = ноги.method_10074();
        // A low block under her feet that is standable itself is fine.
        if (!method_37908().method_8320(ниже).method_26220(method_37908(), ниже).method_1110()
                && method_37908().method_8320(ниже).method_26220(method_37908(), ниже)
                .method_1105(class_2350.class_2351.field_11052) < 1.0
                && Terrain.standable(method_37908(), ниже, рост)) return null;
        // A cell from клеткаОпоры also makes the spot fine.
        if (клеткаОпоры() != null) return null;
        // If her feet cell has no collision, the block below is the one blamed; an empty shape
        // there too means nothing is returned.
        class_2338 под = method_37908().method_8320(ноги).method_26220(method_37908(), ноги).method_1110()
                ? ноги.method_10074() : ноги;
        return method_37908().method_8320(под).method_26220(method_37908(), под).method_1110() ? null : под;
    }

    /** One tick of breaking the block she is digging herself out through. */
    private void выкапывать(class_2338 клетка, class_2680 state) {
        // A new cell calls stopDigging first and picks the best tool for it.
        if (!клетка.equals(digging)) {
            stopDigging();
            digging = клетка;
            takeBestFor(state);
            McFriend.LOGGER.info(ярлык() + "Ходок: выкапываюсь — ломаю {} в {}",
                    state.method_26204().method_9518().getString(), клетка.method_23854());
        }
        class_243 centre = class_243.method_24953(клетка);
        method_5942().method_6340();
        // Horizontal speed is cut to 0.6 each tick so she stays put while digging.
        method_18799(method_18798().method_18805(0.6, 1.0, 0.6));
        if (!глядетьГлазами(centre, true))
            method_5988().method_20248(centre.field_1352, centre.field_1351, centre.field_1350);
        double ticks = Breaking.ticks(method_37908(), клетка, state, this);
        // Swing, sound and chips every 6 ticks.
        if (++sinceSwing >= 6) {
            sinceSwing = 0;
            method_6104(class_1268.field_5808);
            class_2498 sound = state.method_26231();
            method_37908().method_8396(null, клетка, sound.method_10596(), class_3419.field_15245,
                    (sound.method_10597() + 1.0F) / 8.0F, sound.method_10599() * 0.5F);
            chips(клетка, state);
        }
        // Example: a 20-tick block adds 0.05 a tick and breaks on the 20th; the max makes an
        // instant block take one tick.
        digProgress += 1.0 / Math.max(ticks, 1.0);
        // Crack stage is progress times 10, capped at 9: 0.35 shows stage 3.
        method_37908().method_8517(method_5628(), клетка, Math.min(9, (int) (digProgress * 10.0)));
        if (digProgress >= 1.0) {
            // Only blocks with a hardness above zero wear the tool.
            if (state.method_26214(method_37908(), клетка) > 0.0F)
                method_6047().method_7970(1, this, class_1304.field_6173);
            method_37908().method_8651(клетка, true, this);
            pickUp(клетка);
            stopDigging();
            // After each break she tries walking out again before digging more.
            полегку = 0;
            выход = null;
        }
    }

    /** The cells whose collision shape overlaps her body. */
    private List<class_2338> вБлоках() {
        // The body box is grown by 0.01 so shapes that only touch her count too.
        class_238 тело = method_5829().method_1011(0.01);
        List<class_2338> мешают = new ArrayList<>(2);
        class_3726 кто = class_3726.method_16195(this);
        // Walks every cell from the floored minimum to the floored maximum corner of the box.
        for (class_2338 клетка : class_2338.method_10094(class_3532.method_15357(тело.field_1323),
                class_3532.method_15357(тело.field_1322), class_3532.method_15357(тело.field_1321),
                class_3532.method_15357(тело.field_1320), class_3532.method_15357(тело.field_1325),
                class_3532.method_15357(тело.field_1324))) {
            class_2680 state = method_37908().method_8320(клетка);
            class_265 форма = state.method_26194(method_37908(), клетка, кто);
            if (форма.method_1110()) continue;
            for (class_238 часть : форма.method_1090()) {
                // Each part of the shape is moved into the cell's position before it is tested
                // against her body.
                if (часть.method_996(клетка).method_994(тело)) {
                    // The iterated position is copied because iteration may reuse one mutable
                    // position.
                    мешают.add(клетка.method_10062());
                    break;
                }
            }
        }
        return мешают;
    }
}
