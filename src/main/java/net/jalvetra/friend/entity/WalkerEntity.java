/*
 * Defines a mob that walks planned routes, carries a bag, and sets its own walking or running
 * pace. Orders enter through sendTo, sendToExact, the two выбратьсяНаверх overloads or
 * перецелиться. Each one resets the per-trip state (goal, progress counters, climb-out flags) and
 * then calls replan or begin, and stop clears all of it again. Pace has two tiers, chosen from
 * running, held and тихоИдёт, and body builds the Moves.Body used for planning from the same two
 * speeds through ticksPerBlock. The bag is saved under "Мешок" and reloaded on read, and its
 * contents decide which blocks can be laid and which tools are offered for digging.
 */
package net.jalvetra.friend.entity;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.RouteReport;
import net.jalvetra.friend.debug.TickMeter;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.drop.Drops;
import net.jalvetra.friend.item.КиркаХозяйки;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.move.Breaking;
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
import net.jalvetra.friend.move.Surface;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.move.Thinker;
import net.jalvetra.friend.move.Tools;
import net.jalvetra.friend.task.Кирка;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1277;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1324;
import net.minecraft.class_1540;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2401;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2499;
import net.minecraft.class_2560;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_3610;
import net.minecraft.class_3611;
import net.minecraft.class_3726;
import net.minecraft.class_3830;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_3965;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5635;
import net.minecraft.class_6862;

/**
 * A worker that follows a {@link Route} of fixed moves through its {@link Steering} and {@link Hop}.
 */
public class WalkerEntity extends class_1314 {

    /**
     * Non-null exactly while a path search runs, which ищетДорогу reports; stop drops it and sets
     * it to null.
     */
    private Thinker thinking;

    private int airTicks;
    private static final double SPEED_FACTOR = 2.158;
    public static final double SPRINT_FACTOR = 1.3;
    public static final double RUN_SPEED = 0.3606;
    public static final double DEFAULT_SPEED = 0.27738461538461534;
    public static final double WALK_SPEED = 0.3163;
    private static final double ARRIVED = 0.45;
    private static final int STUCK_TICKS = 40;
    private static final double BRAKE_FROM = 0.9;
    private static final double MIN_APPROACH = 0.5;
    private static final double ASCEND_REACH = 1.4;
    private static final double STILL_BELOW = 0.3;
    private static final int SEARCH_COOLDOWN = 10;
    private static final int MAX_FRUITLESS = 3;
    private static final int MAX_FRUITLESS_AIMED = 12;
    private boolean наверхЗаказ;

    /** {@code 1 / (2.158 * speed²)} ticks per block; practically endless at zero speed. */
    public static double ticksPerBlock(double attribute) {
        // For example, WALK_SPEED 0.3163 gives 1 / (2.158 × 0.10005) ≈ 4.63 ticks per block, and
        // RUN_SPEED 0.3606 gives about 3.56. Anything under 1e-6 returns Double.MAX_VALUE instead
        // of dividing by a near-zero square.
        return attribute < 1e-6 ? Double.MAX_VALUE : 1.0 / (SPEED_FACTOR * attribute * attribute);
    }

    private boolean дверьДела;
    private static final int TURN_TICKS = 6;
    private int sinceSearch;
    private static final double SUNK = 0.3;
    private static final float TILT_EASE = 0.25F;
    private int traced;

    public void закрыватьЗаСобой(boolean надо) { закрыватьЗаСобой = надо; }

    public static final double STEP_HEIGHT = 0.6;

    /**
     * Installs Steering in field_6207 and Hop in field_6204, in place of the objects the
     * superclass set there.
     */
    public WalkerEntity(class_1299<? extends WalkerEntity> type, class_1937 level) {
        super((class_1299) type, level);
        this.field_6207 = new Steering(this);
        this.field_6204 = new Hop(this);
    }

    public static class_5132.class_5133 createAttributes() {
        // Sets base values 20.0, DEFAULT_SPEED and STEP_HEIGHT on three attributes and adds two
        // more with their default values; the speed base chosen here is the one applySpeed later
        // compares against.
        return class_1314.method_26828()
                .method_26868(class_5134.field_23716, 20.0D)
                .method_26868(class_5134.field_23719, DEFAULT_SPEED)
                .method_26868(class_5134.field_47761, STEP_HEIGHT)
                .method_26867(class_5134.field_51581)
                .method_26867(class_5134.field_49076);
    }

    @Override
    protected void method_5959() {
        method_5942().method_6354(true);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // The speed base is re-applied before the bag and mode are read back, so a loaded entity
        // starts with the attribute matching its current run state.
        applyDefaultSpeed();
        readBag(tag);
        // The mode is changed only when the key is present; older saves without it keep the
        // field's default FULL.
        if (tag.method_10545("Режим")) {
            mode = tag.method_10577("Режим") ? Mode.DIRECTION : Mode.FULL;
        }
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        writeBag(tag);
        // Mode is stored as a single boolean, true for DIRECTION, which method_5749 maps back.
        tag.method_10556("Режим", mode == Mode.DIRECTION);
    }

    private static final int BAG_SLOTS = 27;
    private boolean held;

    public class_1263 bag() {
        return bag;
    }

    /** Count of the item in the main hand and the bag together. */
    public int howMany(class_1792 what) {
        // Counts the main-hand stack and then every bag slot. For example, 5 in hand plus bag
        // stacks of 3 and 10 gives 18.
        int found = method_6047().method_31574(what) ? method_6047().method_7947() : 0;
        for (int slot = 0; slot < bag.method_5439(); slot++) {
            class_1799 stack = bag.method_5438(slot);
            if (stack.method_31574(what)) {
                found += stack.method_7947();
            }
        }
        return found;
    }

    public class_1799 stow(class_1799 stack) {
        return bag.method_5491(stack);
    }

    private void writeBag(class_2487 tag) {
        class_2499 list = new class_2499();
        for (int slot = 0; slot < bag.method_5439(); slot++) {
            class_1799 stack = bag.method_5438(slot);
            if (!stack.method_7960()) {
                class_2487 one = new class_2487();
                one.method_10567("Место", (byte) slot);
                // Only non-empty stacks are written, each tagged with its slot index as a byte
                // under "Место", so gaps in the bag are kept on reload.
                list.add(stack.method_57376(method_56673(), one));
            }
        }
        tag.method_10566("Мешок", list);
    }

    private void readBag(class_2487 tag) {
        // The bag is emptied first, so slots missing from the saved list come back empty instead
        // of keeping old contents.
        bag.method_5448();
        class_2499 list = tag.method_10554("Мешок", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 one = list.method_10602(i);
            // The & 0xff undoes sign extension of the stored byte, so a saved value of -56 reads
            // as slot 200. Such an index is then dropped by the size check below rather than
            // written out of range.
            int slot = one.method_10571("Место") & 0xff;
            if (slot < bag.method_5439()) {
                class_1799.method_57360(method_56673(), one).ifPresent(stack -> bag.method_5447(slot, stack));
            }
        }
    }

    private void openBag(class_1657 player) {
        // The menu is only opened for class_3222 players; any other player gets nothing.
        if (!(player instanceof class_3222)) {
            return;
        }
        player.method_17355(new class_3908() {
            public class_2561 method_5476() {
                return class_2561.method_43470("Мешок Ходока");
            }

            public class_1703 createMenu(int id, class_1661 theirs, class_1657 who) {
                // A three-row menu shown directly over this walker's bag, so changes made in it
                // are made to the bag itself.
                return new class_1707(class_3917.field_17326, id, theirs, WalkerEntity.this.bag, 3) {
                    @Override
                    public boolean method_7597(class_1657 who) {
                        return WalkerEntity.this.method_5805() && who.method_5858(WalkerEntity.this) <= 64.0;
                    }

                    @Override
                    public void method_7595(class_1657 who) {
                        super.method_7595(who);
                        // The bag contents may have changed what the route can do.
                        if (WalkerEntity.this.goal != null) {
                            McFriend.LOGGER.info(WalkerEntity.this.ярлык()
                                    + "Ходок: в мешке что-то поменяли — пересчитываю");
                            // Replanning runs only when a goal exists; with no goal the bag
                            // changes are simply kept.
                            WalkerEntity.this.replan();
                        }
                    }
                };
            }
        });
    }

    protected boolean тихоИдёт() {
        return false;
    }

    public void applyDefaultSpeed() {
        applySpeed(true);
    }

    private void applySpeed(boolean loud) {
        // Running needs all three conditions: running set, not held back for a careful move, and
        // тихоИдёт false. Subclasses can override тихоИдёт to force walking.
        boolean run = running && !held && !тихоИдёт();
        method_5728(run);
        // Running base is boosted by sprinting to RUN_SPEED.
        double base = run ? DEFAULT_SPEED : WALK_SPEED;
        class_1324 attribute = method_5996(class_5134.field_23719);
        if (attribute == null) {
            return;
        }
        // The early return makes repeated calls cheap and keeps the log quiet. Logging and writing
        // the base happen only when the tier really changes.
        if (Math.abs(attribute.method_6201() - base) < 1e-6) {
            return;
        }
        double effective = run ? RUN_SPEED : WALK_SPEED;
        if (loud) {
            McFriend.LOGGER.info(ярлык() + "Ходок: {} — база {}, действует {}, {} бл/тик, {} тиков на блок",
                    run ? "БЕГОМ" : "ШАГОМ",
                    String.format("%.4f", base), String.format("%.4f", effective),
                    String.format("%.4f", 1.0 / ticksPerBlock(effective)),
                    String.format("%.2f", ticksPerBlock(effective)));
        }
        attribute.method_6192(base);
    }

    private void hold(Move move) {
        // Looks one move ahead, so the pace drops before a tricky move starts, not in the middle
        // of it.
        Move next = step + 1 < route.size() ? route.move(step + 1) : null;
        boolean runUp = leaps(move) || leaps(next);
        // A jump or drop in either the current or the next move always lets the walker keep
        // running, even over ice or a tricky move.
        hold(!runUp && (tricky(move) || tricky(next) || icy(move) || icy(next)));
    }

    private boolean icy(Move move) {
        return move != null && (slippery(move.from()) || slippery(move.to()));
    }

    private boolean slippery(class_2338 feet) {
        return Terrain.slippery(method_37908(), feet);
    }

    private void hold(boolean want) {
        // Only a real change re-applies speed, and it does so without logging.
        if (held == want) {
            return;
        }
        held = want;
        applySpeed(false);
    }

    /** Moves that need care and are better taken without running. */
    private static boolean tricky(Move move) {
        if (move == null) {
            return false;
        }
        // JUMP and DROP never count as tricky; the listed kinds always do. Any other kind counts
        // only when it breaks blocks.
        return switch (move.kind()) {
            case JUMP, DROP -> false;
            case ASCEND, DIG, BRIDGE, PILLAR, STEP_OUT, DRY_SHAFT -> true;
            default -> !move.breaks().isEmpty();
        };
    }

    private static boolean leaps(Move move) {
        return move != null && (move.kind() == Move.Kind.JUMP || move.kind() == Move.Kind.DROP);
    }

    @Override
    public boolean method_5974(double distance) {
        return false;
    }

    /**
     * The label strings are shown text only; the saved form is the boolean written in method_5652.
     */
    public enum Mode {
        FULL("полный"),
        DIRECTION("по направлению");

        private final String name;

        Mode(String name) {
            this.name = name;
        }

        public String label() {
            return name;
        }
    }

    private boolean кЦелиЗаказ;
    private boolean наверхКЦели;
    private boolean точно;

    public Mode mode() {
        return mode;
    }

    public Mode flipMode() {
        // The mode toggles between the two values, and a trip under way is replanned at once under
        // the new mode.
        mode = mode == Mode.FULL ? Mode.DIRECTION : Mode.FULL;
        if (goal != null) {
            replan();
        }
        return mode;
    }

    public boolean sendTo(class_2338 destination) {
        return sendTo(destination, null);
    }

    public boolean sendTo(class_2338 destination, class_1657 owner) {
        // Unless точно is set, the destination is first moved to footing for this walker's body
        // height. Orders without an owner also go through cooler. Both steps are skipped when the
        // level's field_9236 is true.
        if (!method_37908().field_9236 && !точно) {
            destination = Terrain.footing(method_37908(), destination, body().height());
        }
        if (owner == null && !method_37908().field_9236) destination = cooler(destination);
        goal = destination;
        fleeing = false;
        resumeGoal = null;
        resumeOwner = null;
        выходНаверх = null;
        выходаНет = false;
        // The order flags are copied into per-trip flags here. That is why callers set наверхЗаказ
        // or кЦелиЗаказ just before sendTo and clear them in a finally block: only this one trip
        // sees them.
        наверхПоход = наверхЗаказ;
        наверхКЦели = кЦелиЗаказ;
        closest = Double.MAX_VALUE;
        fruitless = 0;
        ближеТик = method_37908().method_8510();
        обычныйПусто = false;
        // The search cooldown counter starts at its limit, SEARCH_COOLDOWN, at the start of every
        // trip.
        sinceSearch = SEARCH_COOLDOWN;
        orderedBy = owner == null ? null : owner.method_5667();
        return replan();
    }

    /**
     * Heads for the surface straight above. When standing neither underground nor already out, aims
     * exactly at the lowest surface height among the four neighbouring columns instead.
     */
    public boolean выбратьсяНаверх() {
        class_2338 тут = method_24515();
        class_1937 level = method_37908();
        // The column top is read from the heightmap at the walker's own x and z.
        class_2338 верх = new class_2338(тут.method_10263(),
                level.method_8624(class_2902.class_2903.field_13203, тут.method_10263(), тут.method_10260()), тут.method_10260());
        наверхЗаказ = true;
        try {
            if (подЗемлёй(level, тут) || выбрался(level, тут)) {
                // In these two cases the target goes through sendTo, so it may still be moved to
                // footing.
                return sendTo(верх);
            }
            int край = Integer.MAX_VALUE;
            for (class_2350 d : class_2350.class_2353.field_11062) {
                class_2338 к = тут.method_10093(d);
                край = Math.min(край, level.method_8624(class_2902.class_2903.field_13203, к.method_10263(), к.method_10260()));
            }
            // sendToExact keeps this height as it is instead of moving it to footing.
            return sendToExact(new class_2338(тут.method_10263(), край, тут.method_10260()));
        } finally {
            // Cleared even if sendTo throws, so a later plain sendTo never inherits the climb-out
            // flag.
            наверхЗаказ = false;
        }
    }

    public boolean выбратьсяНаверх(class_2338 край) {
        наверхЗаказ = true;
        // Both flags are set, so the trip counts as a climb-out aimed at the given edge. Both are
        // cleared again whatever sendTo does.
        кЦелиЗаказ = true;
        try {
            return sendTo(край);
        } finally {
            наверхЗаказ = false;
            кЦелиЗаказ = false;
        }
    }

    /**
     * Changes the goal while already under way. When the current route ends at its target, the moves up to
     * the next one are kept and a new route is planned from their end. {@code false} when there is nothing
     * under way to retarget, or while climbing out or fleeing.
     */
    public boolean перецелиться(class_2338 destination, boolean точно) {
        if (method_37908().field_9236 || goal == null) return false;
        // Retargeting is refused during a climb-out, flight, or trip to the surface; the current
        // order keeps running.
        if (выбираюсь > 0 || fleeing || наверхПоход) {
            return false;
        }
        class_2338 куда = точно ? destination : Terrain.footing(method_37908(), destination, body().height());
        куда = cooler(куда);
        class_2338 тут = method_24515();
        long dx = тут.method_10263() - куда.method_10263();
        long dz = тут.method_10260() - куда.method_10260();
        // Far away and still underground with a way up in sight: keep heading for the exit.
        if (выходНаверх != null && dx * dx + dz * dz > 40000L && подЗемлёй(тут)) {
            goal = куда;
            return true;
        }
        // When a search is running but no moves are left, only the goal and progress counters
        // change; the running search is not dropped.
        if (thinking != null && (route.isEmpty() || step >= route.size())) {
            goal = куда;
            closest = Double.MAX_VALUE;
            fruitless = 0;
            ближеТик = method_37908().method_8510();
            return true;
        }
        if (route.isEmpty() || step >= route.size()) return false;
        // When the route has neither reached its target nor run out, it is kept and only the goal
        // changes.
        if (!route.reached() && !route.exhausted()) {
            goal = куда;
            closest = Double.MAX_VALUE;
            fruitless = 0;
            ближеТик = method_37908().method_8510();
            return true;
        }
        goal = куда;
        выходНаверх = null;
        выходаНет = false;
        closest = Double.MAX_VALUE;
        fruitless = 0;
        ближеТик = method_37908().method_8510();
        next = Route.NONE;
        // Keeps moves 0 through step, so the move in progress is finished. For example, at step 2
        // of a seven-move route three moves stay, and planning resumes from the end of the third.
        int по = step + 1;
        // The kept moves carry over visited and clipped, while the two boolean flags are passed as
        // false.
        route = new Route(List.copyOf(route.moves().subList(0, Math.min(по, route.size()))),
                false, route.visited(), false, route.clipped());
        McFriend.LOGGER.info(ярлык() + "Ходок: перецелился на ходу — {}, доделываю ход {} из {}, новую дорогу считаю от {}",
                куда.method_23854(), step + 1, route.size(), route.target(route.size() - 1).method_23854());
        begin(runsNow(), "перецелился", false, true);
        return true;
    }

    /** Like {@link #sendTo(class_2338)}, but without moving the destination to footing. */
    public boolean sendToExact(class_2338 destination) {
        // Set only for the length of this one call, and restored in finally.
        точно = true;
        try {
            return sendTo(destination, null);
        } finally {
            точно = false;
        }
    }

    public void ходом(float вперёд, float вбок, double скорость) {
        if (field_6207 instanceof Steering руль) руль.ходом(вперёд, вбок, скорость);
    }

    public void stop() {
        goal = null;
        выходНаверх = null;
        наверхПоход = false;
        наверхКЦели = false;
        leaping = false;
        // Every trip, search, queued route and dig is cleared before the navigation's method_6340
        // runs. Speed is then re-applied with logging, since running is now false.
        stopDigging();
        if (thinking != null) {
            thinking.drop();
            thinking = null;
        }
        rejoinAt = -1;
        сменуДорогиСбросить();
        next = Route.NONE;
        ждуЗапасС = -1;
        route = Route.NONE;
        step = 0;
        method_5942().method_6340();
        running = false;
        applyDefaultSpeed();
    }

    public Route getRoute() { return route; }

    /** A path search is running. */
    public boolean ищетДорогу() { return thinking != null; }

    public class_2338 цельХода() { return goal; }

    public boolean вПрыжке() { return leaping; }

    public int тиковВВоздухе() { return airTicks; }

    public int ходМаршрута() { return step; }

    public boolean бегом() { return running; }

    public boolean ногиВедутТело() {
        // True only if ногиВелиТик was set on the current or previous value of field_6012. It
        // starts at Integer.MIN_VALUE, so it stays false until set.
        return ногиВелиТик >= field_6012 - 1;
    }

    protected void дорогиНет(class_2338 куда) {}

    public static final class LeapTally {
        public int прыжков, сходов, промахов, врезался, завис;
        public final Map<String, Integer> пересчётов = new TreeMap<>();
    }

    public LeapTally счёт() { return счёт; }

    /**
     * True while blocks are queued for breaking, or if копаетДелом was called this tick or the
     * last. The initial -100 keeps it false at spawn.
     */
    public boolean копаетСейчас() { return !breaking.isEmpty() || field_6012 - копалДеломВ <= 1; }

    private int копалДеломВ = -100;
    private static final double RUN_FROM = 10.0;
    private static final double DETOUR_LIMIT = 2.0;
    /**
     * 3600.
     */
    protected static final long ДОЛГО_НЕ_БЛИЖЕ = 60 * 60;
    private boolean наверхПотом;

    public void копаетДелом() { копалДеломВ = field_6012; }

    public boolean кладётСейчас() { return laying; }

    public int getStep() { return step; }

    public static Moves.Body defaultBody() {
        return defaultBody(false);
    }

    /** A body with the walker type's default size, not tied to any entity. */
    public static Moves.Body defaultBody(boolean run) {
        // Built from the walker type's registered size, not a live entity, so it has no digging or
        // laying set. Only the run variant is made hopping.
        double attribute = run ? RUN_SPEED : WALK_SPEED;
        class_4048 size = ModEntities.WALKER.method_18386();
        Moves.Body тело = new Moves.Body(ticksPerBlock(attribute),
                STEP_HEIGHT,
                size.comp_2186(), false, size.comp_2185(), run ? 1.1385 : 0.818).honestly();
        return run ? тело.hopping() : тело;
    }

    public Moves.Body body(boolean run) {
        return body(run ? RUN_SPEED : WALK_SPEED, run);
    }

    private Moves.Body body(double attribute, boolean run) {
        // Unlike defaultBody, this uses the entity's current step-height attribute and its own
        // height and width. It also adds digging and laying taken from the hand and bag.
        Moves.Body тело = new Moves.Body(ticksPerBlock(attribute),
                method_45325(class_5134.field_47761),
                method_17682(), true,
                method_17681(), run ? 1.1385 : 0.818)
                .honestly().digging(digs()).laying(bricks());
        return run ? тело.hopping() : тело;
    }

    private Moves.Laying bricks() {
        if (!стелитьВообще()) return Moves.Laying.NO;
        class_1799 found = brick();
        if (found.method_7960()) return Moves.Laying.NO;
        // The cast assumes any stack that кирпич accepts holds a class_1747 item; the block's
        // method_9564 state is what gets laid. The count covers the hand and the whole bag through
        // howMany.
        return new Moves.Laying(true, found,
                ((class_1747) found.method_7909()).method_7711().method_9564(), кирпичей(found));
    }

    protected boolean стелитьВообще() {
        return Settings.get().lay;
    }

    protected boolean кирпич(class_1799 stack) {
        return Moves.canLayWith(stack);
    }

    protected int кирпичей(class_1799 found) {
        return howMany(found.method_7909());
    }

    protected void положил(class_2338 cell) {}

    public void инструментДля(class_2680 state) {
        takeBestFor(state);
    }

    public void подобрать(class_2338 cell) {
        pickUp(cell);
    }

    /** The stack to lay blocks from: the main hand first, then the bag. */
    private class_1799 brick() {
        if (кирпич(method_6047())) {
            return method_6047();
        }
        // A ToolInventory is used this way unless its owner is a BoryaEntity whose ordered() is true.
        // Such a bag is topped up through дополнитьБлоки first.
        if (bag instanceof ToolInventory мешок
                && (!(this instanceof BoryaEntity боря) || !боря.ordered())) {
            мешок.дополнитьБлоки();
            // Only the slots in ToolInventory.БЛОКИ are searched. If none holds a usable block, the
            // empty stack is returned and the other bag slots are never tried.
            for (int slot : ToolInventory.БЛОКИ) {
                if (кирпич(bag.method_5438(slot))) {
                    return bag.method_5438(slot);
                }
            }
            return class_1799.field_8037;
        }
        // A plain bag is scanned in slot order, and the first stack that кирпич accepts is used.
        for (int slot = 0; slot < bag.method_5439(); slot++) {
            class_1799 stack = bag.method_5438(slot);
            if (кирпич(stack)) {
                return stack;
            }
        }
        return class_1799.field_8037;
    }

    private Moves.Digging digs() {
        double efficiency = Breaking.mining(this);
        class_1799 hand = method_6047();
        return new Moves.Digging(true, hand, efficiency, Breaking.haste(this),
                Tools.of(hand, bag, efficiency, s -> !неПоСилам(s)));
    }

    /*
     * Steers a walking mob to a goal cell, choosing between running and walking and recomputing its
     * route from the cell it actually stands on. replan and наШаг feed the begin overloads, which pick
     * a start cell, swap an unstandable goal for a nearby cell via standIn, and, when the mob is
     * underground and the goal is far, route to an exit found by Surface first. The exit fields are
     * shared between begin and the background exit search, whose callback calls replan again. Before a
     * block is broken, takeBestFor puts the best permitted bag tool in hand. Clicking players trade
     * items with the mob, and on death the whole bag drops.
     */
    /**
     * When set, routes are planned to this exit cell instead of the goal; it is cleared once the
     * start cell is no longer underground.
     */
    private class_2338 выходНаверх;
    /**
     * Дальний выход наверх ищется в фоне — на время поиска ждём.
     */
    private boolean выходИщу;
    /**
     * Forces the underground exit detour even for goals within 200 blocks, and makes
     * выбираетсяНаружу report true.
     */
    private boolean наверхПоход;
    /**
     * Поиск показал: выхода наверх нет и по карте мира — иду к цели как есть.
     */
    private boolean выходаНет;

    /**
     * Рюкзак: у Бори свой, у остальных — обычный на 27 слотов.
     */
    private final class_1277 bag = this instanceof BoryaEntity ? new ToolInventory() : new class_1277(BAG_SLOTS);

    /**
     * Game time of the last approach to the goal; давноНеБлиже compares it against 3600 ticks.
     */
    private long ближеТик;

    /**
     * One-shot flag: standingCell clears it and returns the raw feet cell that one time.
     */
    private boolean стартОтНог;

    /**
     * Инструменты, которые Боре брать в руку нельзя.
     */
    private boolean неПоСилам(class_1799 stack) {
        // && binds tighter than ||: a tagged tool is banned when it is not поСилам, or when it is
        // not КиркаХозяйки.она while хозяйкинаВДеле holds. A shovel failing лопатаНеПоСилам or a
        // hidden pickaxe is always banned.
        if (this instanceof BoryaEntity боря) {
            return ToolInventory.лопатаНеПоСилам(stack) ||
                    КиркаХозяйки.спрятана(stack) || stack.method_31573(class_3489.field_42614) &&
                            (!ToolInventory.поСилам(stack) || !КиркаХозяйки.она(stack) &&
                                             Кирка.хозяйкинаВДеле(боря));
        }
        return false;
    }

    /**
     * Берёт в руку то, что из рюкзака ломает этот блок лучше всего.
     */
    private void takeBestFor(class_2680 state) {
        // The baseline is the cost with the current hand. Each allowed bag stack is compared
        // against the best so far, and both price and the drop flag move with the winner, so the
        // last slot that Breaking.лучшеДляДобычи prefers is taken.
        double efficiency = Breaking.mining(this);
        class_1799 held = method_6047();
        boolean heldBanned = неПоСилам(held);
        double cheapest = Breaking.perHardness(state,
                heldBanned ? class_1799.field_8037 : held, efficiency, 1.0, true);
        /* Запрещённое в руке считаем пустой рукой. */
        boolean добыча = Breaking.сДобычей(state, heldBanned ? class_1799.field_8037 : held);
        int take = -1;
        for (int slot = 0; slot < bag.method_5439(); slot++) {
            class_1799 stack = bag.method_5438(slot);
            if (stack.method_7960() || неПоСилам(stack)) {
                continue;
            }
            double price = Breaking.perHardness(state, stack, efficiency, 1.0, true);
            boolean сДобычей = Breaking.сДобычей(state, stack);
            if (Breaking.лучшеДляДобычи(сДобычей, price, добыча, cheapest)) {
                cheapest = price;
                take = slot;
                добыча = сДобычей;
            }
        }
        // No bag stack beat the hand.
        if (take < 0) {
            /* Лучше в рюкзаке нет; запрещённое из руки убираем в рюкзак. */
            if (heldBanned) {
                // The hand keeps whatever method_5491 hands back after trying to put the banned
                // item in the bag.
                method_6122(class_1268.field_5808, bag.method_5491(held));
            }
            return;
        }
        // The tool is read before the slot is overwritten with the held item, so the two simply
        // swap places.
        class_1799 tool = bag.method_5438(take);
        bag.method_5447(take, held);
        method_6122(class_1268.field_5808, tool);
        /* Инструмент в руке выпадает при смерти наверняка. */
        method_5946(class_1304.field_6173, 2.0F);
        McFriend.LOGGER.info(ярлык() + "Ходок: беру {} под {}", tool.method_7964().getString(),
                state.method_26204().method_9518().getString());
    }

    /**
     * При смерти всё из рюкзака выпадает на землю.
     */
    @Override
    protected void method_6099(class_3218 level, class_1282 cause, boolean playerKill) {
        // Bag contents are dropped after the normal loot, then the bag is cleared so nothing is
        // left in it.
        super.method_6099(level, cause, playerKill);
        for (int slot = 0; slot < bag.method_5439(); slot++) {
            class_1799 stack = bag.method_5438(slot);
            if (!stack.method_7960()) {
                method_5775(stack);
            }
        }
        bag.method_5448();
    }

    /**
     * Подбирает лежащее в клетке, кроме выброшенного игроками.
     */
    private void pickUp(class_2338 cell) {
        // The search box is the cell grown by 0.5 on every side; picked-up items go through stow.
        Drops.gather(this, new class_238(cell).method_1014(0.5), this::stow,
                лежит -> !(лежит.method_24921() instanceof class_1657));
    }

    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // On the client nothing changes; only the server side trades or opens the bag.
        if (method_37908().field_9236) {
            return class_1269.field_5812;
        }
        /* Shift+клик — открыть рюкзак. */
        if (player.method_5715()) {
            openBag(player);
            return class_1269.field_5812;
        }
        /* Иначе меняемся: берёт предложенное, своё отдаёт игроку. */
        class_1799 offered = player.method_5998(hand);
        class_1799 held = method_6047();
        // With nothing on either side there is no trade, and field_5811 is returned.
        if (offered.method_7960() && held.method_7960()) {
            return class_1269.field_5811;
        }
        // method_7971(1) splits a single item off the player's stack, so the mob always holds at
        // most one of what was offered.
        method_6122(class_1268.field_5808, offered.method_7960() ? class_1799.field_8037 : offered.method_7971(1));
        method_5946(class_1304.field_6173, 2.0F);
        // The mob's previous item goes to the player's inventory.
        if (!held.method_7960()) {
            player.method_31548().method_7398(held);
        }
        class_1799 now = method_6047();
        player.method_7353(class_2561.method_43470("[Ходок взял: " + (now.method_7960() ? "ничего" : now.method_7964().getString()) + "]"), true);
        if (!now.method_7960()) {
            given(player, now);
        }
        /* С новым инструментом путь считаем заново. */
        if (goal != null) {
            replan();
        }
        return class_1269.field_5812;
    }

    /**
     * Конкретный ходок решает, что делать с полученным предметом.
     */
    protected void given(class_1657 who, class_1799 what) {
    }

    public Moves.Body body() {
        return body(method_45325(class_5134.field_23719), method_5624());
    }

    /**
     * Runs only beyond 10 blocks in a straight line: 12 means run, exactly 10 means walk.
     */
    public static boolean runsFrom(double straight) {
        return straight > 10.0;
    }

    protected boolean runsNow() {
        return runsFrom(away());
    }

    protected boolean tryHarder(String why) {
        return false;
    }

    protected boolean послеПоследней() {
        return false;
    }

    /**
     * Больше трёх минут не подходил к цели ближе.
     */
    protected boolean давноНеБлиже() {
        return method_37908().method_8510() - ближеТик > 3600;
    }

    protected boolean обычныйПусто() {
        return обычныйПусто;
    }

    protected boolean обычныйИсчерпан() {
        return обычныйИсчерпан;
    }

    protected long ближеТик() {
        return ближеТик;
    }

    protected boolean mayRunInstead() {
        return true;
    }

    /**
     * Переходит с бега на шаг, если сейчас ничем другим не занят.
     */
    protected final void наШаг(String why) {
        // Switches only a running walker with a goal that is not fleeing, leaping, laying or
        // breaking, stands on the ground and has nothing pending in rejoinAt; the new walking
        // route starts from the standing cell.
        if (running && goal != null && !fleeing && !leaping && !laying && breaking.isEmpty() && method_24828() && rejoinAt < 0) {
            McFriend.LOGGER.info(ярлык() + "Ходок: НА ШАГ — {}", why);
            begin(false, why, false);
        }
    }

    protected boolean mustReach() {
        return false;
    }

    /**
     * Пешком годится, если путь дошёл и стоит не больше двойной цены шага по прямой.
     */
    public static boolean walkFits(Route route, double straight, Moves.Body walking) {
        // Example: straight 8 and walkCost 1 allow a reached route costing up to 16. A null or
        // unreached route never fits.
        return route != null && route.reached() && route.cost() <= straight * walking.walkCost() * 2;
    }

    private boolean replan() {
        if (goal == null) {
            return false;
        }
        // A far goal gets a running route straight away; a near one gets a walking route with
        // trial set.
        if (runsNow()) {
            begin(true, "далеко", false);
        } else {
            begin(false, "близко", true);
        }
        return true;
    }

    private void begin(boolean run, String why, boolean trial) {
        begin(run, why, trial, false);
    }

    private void begin(boolean run, String why, boolean trial, boolean keep) {
        /* С сохранённым путём начинаем от его конца, иначе — от клетки, где стоим. */
        begin(run, why, trial, keep, keep ? route.target(route.size() - 1) : standingCell());
    }

    /**
     * Ближайшая к центру клетка под коробкой тела, на которой можно стоять на уровне ног.
     */
    private class_2338 клеткаОпоры() {
        class_238 коробка = method_5829();
        double рост = body().height();
        // The 0.01 nudge makes a y of 63.999 count as level 64, not 63.
        int y = class_3532.method_15357(method_23318() + 0.01);
        class_2338 лучшая = null;
        double ближе = Double.MAX_VALUE;
        // The 0.001 shrink keeps a box edge lying exactly on a block border, say maxX 5.0, from
        // adding column 5.
        for (int x = class_3532.method_15357(коробка.field_1323 + 0.001); x <= class_3532.method_15357(коробка.field_1320 - 0.001); x++) {
            for (int z = class_3532.method_15357(коробка.field_1321 + 0.001); z <= class_3532.method_15357(коробка.field_1324 - 0.001); z++) {
                // Checks the foot level and the level one below.
                for (int dy = 0; dy >= -1; dy--) {
                    class_2338 клетка = new class_2338(x, y + dy, z);
                    if (!Terrain.standable(method_37908(), клетка, рост)) {
                        continue;
                    }
                    // The cell's foot height must match the mob's y within 0.05, so a cell the mob
                    // only overlaps is skipped.
                    if (Math.abs(Terrain.footHeight(method_37908(), клетка) - method_23318()) > 0.05) {
                        continue;
                    }
                    double dx = x + 0.5 - method_23317(),
                           dz = z + 0.5 - method_23321();
                    // The nearest column centre by horizontal squared distance wins; ties keep the
                    // first found, and null is returned when nothing qualifies.
                    if (dx * dx + dz * dz < ближе) {
                        ближе = dx * dx + dz * dz;
                        лучшая = клетка;
                    }
                }
            }
        }
        return лучшая;
    }

    private class_2338 standingCell() {
        if (стартОтНог) {
            стартОтНог = false;
            return method_24515();
        }
        return гдеСтоит();
    }

    /**
     * Клетка, с которой считать путь: ноги, клетка выше или опора под коробкой тела.
     */
    public class_2338 гдеСтоит() {
        class_2338 feet = method_24515();
        double height = body().height();
        // Feet inside an unstandable cell with a standable one just above start one cell higher.
        if (!Terrain.standable(method_37908(), feet, height) && Terrain.standable(method_37908(), feet.method_10084(), height)) {
            return feet.method_10084();
        }
        /* Стоит на земле, но клетка ног не годится — ищем опору под коробкой. */
        if (method_24828() && !method_5799() && !Terrain.standable(method_37908(), feet, height)) {
            class_2338 опора = клеткаОпоры();
            if (опора != null) {
                return опора;
            }
        }
        return feet;
    }

    private void begin(boolean run, String why, boolean trial, boolean keep, class_2338 from) {
        // standIn returns the same reference when no substitute is needed, so target != goal means
        // a substitute was chosen.
        class_2338 target = standIn(goal);
        /* В цели не встать, а запасная клетка — там, где стоим: считаем, что дошли. */
        if (!keep && target != goal && from.equals(target)) {
            McFriend.LOGGER.info(ярлык() + "Ходок: в клетке цели {} не встать, стою у края в {} — дошёл",
                    goal.method_23854(), target.method_23854());
            stop();
            return;
        }
        // false means the mob should wait: an exit search is running or наверхБезКирки took over,
        // so no route starts.
        if (!сначалаНаружу(from)) {
            return;
        }
        // A pending exit overrides the goal or its substitute.
        begin(run, why, trial, keep, from, выходНаверх != null ? выходНаверх : target);
    }

    /**
     * Из-под земли к далёкой цели сперва выбирается наверх. Возвращает false, если идти пока не надо.
     */
    private boolean сначалаНаружу(class_2338 from) {
        if (!(method_37908() instanceof class_3218 server) || goal == null) {
            return true;
        }
        /* Уже наверху — выход больше не нужен. */
        if (выходНаверх != null && !подЗемлёй(from)) {
            McFriend.LOGGER.info(ярлык() + "Ходок: уже наверху ({}) — к цели {}",
                    from.method_23854(), goal.method_23854());
            выходНаверх = null;
            closest = Double.MAX_VALUE;
            fruitless = 0;
        }
        if (выходНаверх != null || выходаНет) {
            return true;
        }
        if (наверхКЦели) {
            return true;
        }
        // 40000 is 200 squared; for example, dx = 150 and dz = 150 give 45000, so the goal is far.
        long dx = from.method_10263() - goal.method_10263(), dz = from.method_10260() - goal.method_10260();
        /* Ближе 200 блоков по горизонтали — идём обычным путём. */
        boolean far = dx * dx + dz * dz > 40000;
        // The exit detour is skipped when the goal is near and наверхПоход is off, or when from is
        // not underground at all.
        if (!far && !наверхПоход || !подЗемлёй(from)) {
            return true;
        }
        // Kept so the goal can be restored if it was cleared inside наверхБезКирки while
        // ПОСЛЕ_ПЕРЕНОСА_ИДЁТ is on.
        class_2338 кудаШёл = goal;
        if (наверхБезКирки(from)) {
            if (ПОСЛЕ_ПЕРЕНОСА_ИДЁТ && goal == null) {
                goal = кудаШёл;
            }
            наверхПотом = true;
            return false;
        }
        // While a background search is pending, no second search is started.
        if (выходИщу) {
            return false;
        }
        /* Ближний выход ищется сразу, дальний — в фоне по карте мира. */
        Surface.Exit близкий = Surface.near(server, from);
        if (близкий != null) {
            наВыход(близкий, from);
            return true;
        }
        выходИщу = true;
        // The goal captured now lets the callback tell whether it changed meanwhile.
        class_2338 цель = goal;
        McFriend.LOGGER.info(ярлык() + "Ходок: под землёй, цель далеко — ищу выход наверх по карте мира");
        // The callback runs on the executor from server.method_8503. It clears выходИщу first and
        // then calls replan, which re-enters here with выходНаверх or выходаНет set and so goes
        // straight on.
        Surface.farLater(server, from).thenAcceptAsync(дальний -> {
            выходИщу = false;
            if (goal == null || !goal.equals(цель)) {
                /* Цель за время поиска сменилась — считаем к новой. */
                if (goal != null && !fleeing) replan();
                return;
            }
            if (дальний == null) {
                McFriend.LOGGER.info(ярлык() + "Ходок: выхода наверх нет и по карте — иду к цели как есть");
                выходаНет = true;
            } else {
                // Uses the current feet cell, since the mob may have moved during the search.
                наВыход(дальний, method_24515());
            }
            replan();
        }, server.method_8503());
        return false;
    }

    protected boolean наверхБезКирки(class_2338 from) {
        return false;
    }

    /**
     * Static and volatile, so one switch covers every walker and every thread.
     */
    public static volatile boolean ПОСЛЕ_ПЕРЕНОСА_ИДЁТ = true;

    /**
     * Последняя запасная клетка, о которой уже сказано в логе.
     */
    private class_2338 standInSaid;

    protected boolean выбираетсяНаружу() {
        return выходНаверх != null || наверхПоход;
    }

    private void наВыход(Surface.Exit выход, class_2338 from) {
        // Only the exit's foot cell is kept; how it was found is only logged.
        выходНаверх = выход.feet();
        closest = Double.MAX_VALUE;
        fruitless = 0;
        McFriend.LOGGER.info(ярлык() + "Ходок: под землёй ({}), цель {} далеко — сперва наружу: {}, {}",
                from.method_23854(), goal.method_23854(), выход.how(), выход.feet().method_23854());
    }

    private boolean подЗемлёй(class_2338 feet) {
        return подЗемлёй(method_37908(), feet);
    }

    public static boolean выбрался(class_1937 level, class_2338 feet) {
        // Counts as out only when the mob is neither under cover nor at the bottom of a well.
        return !подЗемлёй(level, feet) && !вКолодце(level, feet);
    }

    /**
     * Открыт сверху, но ни в одну сторону не выйти на открытое место — колодец.
     */
    static boolean вКолодце(class_1937 level, class_2338 feet) {
        // A column whose heightmap top is more than two blocks above the feet is covered, not a
        // well.
        if (level.method_8624(class_2902.class_2903.field_13203, feet.method_10263(), feet.method_10260()) > feet.method_10264() + 2) {
            return false;
        }
        for (class_2350 d : class_2350.class_2353.field_11062) {
            class_2338 к = feet.method_10093(d);
            boolean выше = пусто(level, к.method_10084()) && пусто(level, к.method_10086(2));
            // A side is open when the neighbour and the cell above it are empty and not
            // underground, or when the two cells above the neighbour are empty and the upper one
            // is not underground, which is a step up.
            if ((пусто(level, к) && пусто(level, к.method_10084()) && !подЗемлёй(level, к))
                    || (выше && !подЗемлёй(level, к.method_10084()))) {
                return false;
            }
        }
        return true;
    }

    private static boolean пусто(class_1937 level, class_2338 клетка) {
        class_2680 блок = level.method_8320(клетка);
        // Leaves count as empty, as does anything that is not solid and holds no fluid.
        return блок.method_26164(class_3481.field_15503) || (!блок.method_51366() && блок.method_26227().method_15769());
    }

    /**
     * Над головой есть природный блок (не листва) ниже рельефа мира.
     */
    public static boolean подЗемлёй(class_1937 level, class_2338 feet) {
        int верх = level.method_8624(class_2902.class_2903.field_13203, feet.method_10263(), feet.method_10260());
        // Scans from two above the feet up to the heightmap top, and the first natural non-leaf
        // block decides. In a server world it counts only if it lies below Where.рельеф for that
        // column; elsewhere it always counts. With no such block the result is false.
        for (int y = feet.method_10264() + 2; y < верх; y++) {
            class_2680 над = level.method_8320(new class_2338(feet.method_10263(), y, feet.method_10260()));
            if (Terrain.natural(над) && !над.method_26164(class_3481.field_15503)) {
                return !(level instanceof class_3218 мир)
                        || y < Where.рельеф(мир, feet.method_10263(), feet.method_10260(), class_2902.class_2903.field_13195);
            }
        }
        return false;
    }

    /**
     * Если в клетке цели не встать, ищет ближайшую рядом, где можно стоять.
     */
    private class_2338 standIn(class_2338 goal) {
        // A null goal, or one failing method_8477, is returned unchanged.
        if (goal == null || !method_37908().method_8477(goal)) {
            return goal;
        }
        Moves.Body body = body();
        if (Terrain.standable(method_37908(), goal, body.height())) {
            return goal;
        }
        // An unstandable cell that is dry and reachable by digging is kept, so the route itself
        // handles it.
        boolean flooded = !method_37908().method_8316(goal).method_15769() || !method_37908().method_8316(goal.method_10084()).method_15769();
        if (!flooded && !walledOff(goal, body)) {
            return goal;
        }
        /* Ближайшая по расстоянию; при равенстве — ниже. */
        class_2338 best = null;
        double bestGap = Double.MAX_VALUE;
        // Searches x and z from -2 to +2 and y from -3 to +2 around the goal, 150 cells in all,
        // skipping wet cells for bodies that fear water.
        for (class_2338 cell : class_2338.method_10097(goal.method_10069(-2, -3, -2), goal.method_10069(2, 2, 2))) {
            if (!Terrain.standable(method_37908(), cell, body.height())) {
                continue;
            }
            if (body.fearsWater() && Terrain.wet(method_37908(), cell)) {
                continue;
            }
            double gap = cell.method_10262(goal);
            // On equal distance the lower cell wins. best is never null here, because equal
            // distance is only possible once a cell has been stored.
            if (gap < bestGap || (gap == bestGap && cell.method_10264() < best.method_10264())) {
                // method_10062 is used to store the position because method_10097 may reuse one
                // mutable position while iterating.
                best = cell.method_10062();
                bestGap = gap;
            }
        }
        if (best == null) {
            return goal;
        }
        // Logs only when the chosen substitute differs from the last one reported.
        if (!best.equals(standInSaid)) {
            standInSaid = best;
            McFriend.LOGGER.info(ярлык() + "Ходок: в клетке цели {} не встать — иду к ближайшей рядом, {}", goal.method_23854(), best.method_23854());
        }
        return best;
    }
    private boolean walledOff(class_2338 goal, Moves.Body body) {
        Moves.Digging digs = body.digging();
        for (class_2338 cell : new class_2338[]{goal, goal.method_10084()}) {
            class_2680 state = method_37908().method_8320(cell);
            // The goal or the cell above it blocks when it has a non-empty collision shape and the
            // body may not dig, the block is not breakable, or digs.lets refuses it.
            if (!state.method_26220(method_37908(), cell).method_1110() && (!digs.allowed() || !Breaking.breakable(method_37908(), cell, state) || !digs.lets(cell, state))) {
                return true;
            }
        }
        return false;
    }

    /*
     * Drives a walking body along routes that are searched in the background. begin starts a Thinker
     * search. ponder polls it and, once the answer is ready and the tick delay has passed, hands it to
     * take. take decides whether the answer replaces the route, is parked in next as a reserve piece,
     * is spliced in as a way back onto the route, or triggers another search. rejoin tries to resume a
     * route after slipping off it, and blame and banned keep moves that keep failing out of both
     * searches and rejoining. Only one search runs at a time, and the thinking* fields carry its
     * context from begin to take.
     */
    /*
     * Тело для хода.
     *
     * <p>Поиск дороги идёт в стороне ({@link Thinker}): пока он считает, тело идёт по прежнему
     * маршруту, а готовый ответ подхватывается, когда приходит.</p>
     */
    /**
     * Current target; begin copies it into thinkingGoal so take can tell whether the target
     * changed while the search ran.
     */
    private class_2338 goal;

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

    /** Сколько клеток тронул последний поиск. */
    private int searchCells;
    /**
     * Running totals from take, so the average search cost is searchMillisTotal / searchesTotal.
     */
    private int searchesTotal;
    private double searchMillisTotal;

    /** Объезд: идёт ли он, ведёт ли к своей дороге, её хвост и дошла бы она до цели. */
    private boolean объездИдёт;
    private boolean объездДоСвоей;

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
        double cap = aiming ? (keep ? AHEAD_MS : AIM_MS) : 0.0;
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
        rejoinAt = -1;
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
        for (int i = 0; i < Math.min(дорога.size(), СДВИНУЛО_ХОДОВ); i++) {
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

    /*
     * Walks a precomputed Route one move per server tick and decides each tick whether to stand, leap,
     * mine, lay a block, open a door or drop the route and search again. The AI tick (method_5958)
     * runs the recovery checks first, then instinct, угроза, ponder and walk. walk consumes
     * route.move(step) and advances step once the move's target is reached. When a chunk ends or the
     * body drifts off the plan, carryOn counts the reason and weighs progress through closest and
     * fruitless, then запасИлиПоиск adopts the spare route next, waits while sliding, or replans. The
     * entity tick (method_5773) also drives the swimming pose and a six-tick arm swing, and open
     * shares opened/закрытьИз with step advancing so a door can be closed behind.
     */
    /**
     * Index into route.moves(); walk treats step >= route.size() as the route being finished, and
     * adopting a spare route resets it to 0.
     */
    private int step;
    /**
     * Consecutive carryOn calls without such progress, compared against the mode's patience.
     */
    private int fruitless;

    /**
     * -1 means unset; while it is >= 0, walk only calls наПлаву and does nothing else.
     */
    private int rejoinAt = -1;

    /** Сообщение поручившему игроку над панелью быстрого доступа. */
    private void tell(String text) {
        // Does nothing when no player gave the order or when the world is not a class_3218; an
        // offline player is skipped too.
        if (orderedBy == null || !(method_37908() instanceof class_3218 server)) return;
        class_1657 player = server.method_18470(orderedBy);
        if (player != null) player.method_7353(class_2561.method_43470("[ходок] " + text), true);
    }

    protected boolean короткийПервый(class_2338 from, class_2338 where) {
        return false;
    }

    private static final double AIM_MS    = 300.0;
    private static final int    AIM_TICKS = 2;
    private static final int REFRESH_LOG_EVERY = 20;
    private int quietRefresh;
    private static final double AHEAD_MS  = 2000.0;

    public int searchesTotal() { return searchesTotal; }
    public double searchMillisTotal() { return searchMillisTotal; }

    /** Маршрут, по которому он сейчас катит. */
    public Route plan() { return route; }
    public int planStep() { return step; }
    public boolean pondering() { return thinking != null; }

    /** Сколько блоков по прямой до цели (или до выхода наверх). */
    private double away() {
        class_2338 куда = выходНаверх != null ? выходНаверх : goal;
        // With neither target set the distance is 0; otherwise it is the root of the squared
        // distance from the feet block, so an offset of 3 and 4 blocks gives 5.
        return куда == null ? 0.0 : Math.sqrt(method_24515().method_10262(куда));
    }

    /** Живые мобы в радиусе 3 блоков — для лога. */
    private String ктоРядом() {
        List<class_1308> мобы = method_37908()
                .method_8390(class_1308.class, method_5829().method_1014(3.0), м -> м != this && м.method_5805());
        if (мобы.isEmpty()) return "никого";
        StringBuilder с = new StringBuilder();
        for (class_1308 м : мобы) {
            class_1309 на = м.method_5968();
            // The separator is added only when the builder already holds an entry, so the first
            // mob has no leading "; ".
            с.append(с.length() == 0 ? "" : "; ").append(м.method_5864().method_5897().getString())
                    .append(String.format(Locale.ROOT, " %.1f %.1f %.1f (%.1f бл)",
                            м.method_23317(), м.method_23318(), м.method_23321(), м.method_5739(this)))
                    .append(на == null ? ", ни на кого" : ", идёт на " + на.method_5477().getString());
        }
        return с.toString();
    }

    /**
     * Бросает текущий маршрут: считает причину, следит, подобрался ли ближе к цели,
     * и, если терпение не кончилось, ищет продолжение.
     */
    private void carryOn(String why) {
        // Counts each reason in счёт.пересчётов; a new reason starts at 1 and a repeat is summed.
        счёт.пересчётов.merge(why, 1, Integer::sum);
        McFriend.LOGGER.info(ярлык() + "Ходок: БРОСАЮ МАРШРУТ — {} | пройдено {} из {}, до цели {} бл",
                why, step, route.size(), String.format("%.0f", away()));
        McFriend.LOGGER.info(ярлык() + "Ходок: рядом — {}", ктоРядом());

        double now = away();
        if (next.isEmpty() && thinking != null) {
            McFriend.LOGGER.info(ярлык() + "Ходок: кусок кончился, продолжение ЕЩЁ СЧИТАЕТСЯ — стою");
        }

        // On the fourth fruitless call in FULL mode, ++fruitless gives 4 > 3 and the walker gives
        // up; DIRECTION tolerates 12.
        int patience = mode == Mode.DIRECTION ? MAX_FRUITLESS_AIMED : MAX_FRUITLESS;
        // Closest 20 and now 19.6 is not progress, but 19.4 is: that resets fruitless and records
        // the tick.
        if (now < closest - 0.5) { closest = now; fruitless = 0; ближеТик = method_37908().method_8510(); }
        else if (++fruitless > patience) {
            // Order matters: tryHarder first, then послеПоследней, and only then stop; both
            // recovery branches reset fruitless before leaving.
            if (tryHarder("ближе не подобраться")) { fruitless = 0; begin(false, "вторая попытка", false); return; }
            if (послеПоследней()) { fruitless = 0; replan(); return; }
            McFriend.LOGGER.info(ярлык() + "Ходок: ближе {} блоков не подобраться, стою",
                    String.format("%.0f", now));
            stop();
            return;
        }

        // Reached after progress or while patience lasts, and may wait for the body to settle.
        запасИлиПоиск(true);
    }

    /**
     * Upper bound in ticks on how long walk keeps waiting before retrying.
     */
    private static final int ЖДУ_ЗАПАС = 10; // полсекунды
    /**
     * Tick at which the wait began, -1 when not waiting; walk polls it once the route is
     * exhausted.
     */
    private int ждуЗапасС = -1;

    /** В воздухе или ещё едет по горизонтали. */
    private boolean ещёСкользит() {
        return !method_24828() || method_18798().method_37267() > 0.05;
    }

    /** Конец куска: берём готовый запас, если он начинается под ногами, иначе ищем заново. */
    private void запасИлиПоиск(boolean можноЖдать) {
        // Продолжение ещё считается — ждём его.
        if (next.isEmpty() && thinking != null
                && (thinkingKeep || ждуСвою) && СПОСОБ_ЗЛЫЕ >= 3 && сменаНаХоду) {
            ждуЗапасС = field_6012;
            return;
        }
        if (!next.isEmpty()) {
            Route ready = next;
            // The spare fits only when its first move starts exactly at the current feet block.
            boolean fits = ready.moves().get(0).from().equals(method_24515());
            // Only the call from carryOn may wait; walk's retry passes false so it decides at
            // once.
            if (!fits && можноЖдать && ещёСкользит()) {
                // Пока тело скользит, клетка под ногами ещё не окончательная.
                ждуЗапасС = field_6012;
                McFriend.LOGGER.info(ярлык() + "Ходок: кусок кончился, запас от {}, стою в {} — ещё скольжу, жду, пока встану",
                        ready.moves().get(0).from().method_23854(), method_24515().method_23854());
                return;
            }
            // Cleared before deciding, so a spare is used at most once whether it fits or not.
            next = Route.NONE;
            McFriend.LOGGER.info(ярлык() + "Ходок: кусок кончился, запас {} (запас от {}, стою в {})",
                    fits ? "ГОДЕН — иду дальше" : "не годится, считаю заново",
                    ready.moves().get(0).from().method_23854(), method_24515().method_23854());
            if (fits) { route = ready; step = 0; stuck = 0; traced = 0; return; }
            // A misfit spare is kept as своя with its reached flag; if вернуться succeeds, no
            // fresh search is made.
            if (СПОСОБ_ЗЛЫЕ >= 5 && сменаНаХоду) {
                своя = ready.moves();
                свояДошла = ready.reached();
                if (вернуться()) return;
            }
        }
        // A failed replan ends in stop, so the walker stands.
        if (!replan()) {
            McFriend.LOGGER.info(ярлык() + "Ходок: продолжения нет, стою");
            stop();
        }
    }

    @Override
    public void method_5773() {
        // Runs the deferred replan once, off the client side, clearing the flag first so it does
        // not repeat.
        if (наверхПотом && !method_37908().method_8608()) { наверхПотом = false; replan(); }
        super.method_5773();
        swimLook();
        // Анимация взмаха рукой длиной 6 тиков.
        if (field_6252) {
            field_6279++;
            if (field_6279 >= 6) { field_6279 = 0; field_6252 = false; }
        } else {
            field_6279 = 0;
        }
        field_6251 = field_6279 / 6.0F;
    }

    protected boolean присесть() {
        return false;
    }

    private void swimLook() {
        // Pose is left alone on the client side, when method_6113 holds, or while безСознания.
        if (method_37908().field_9236 || method_6113() || безСознания()) return;
        // Меняем позу только когда она действительно другая.
        boolean afloat = deepWater() && гребёт();
        if (afloat != method_5681()) method_5796(afloat);
        class_4050 want = afloat ? class_4050.field_18079
                : (присесть() ? class_4050.field_18081
                : class_4050.field_18076);
        if (method_18376() != want) method_18380(want);
        swimTilt(afloat);
    }

    /** Гребёт, пока есть маршрут, идёт расчёт или тело движется.
     *  Пауза дольше 20 тиков — считаем, что «уже не гребёт». */
    private boolean гребёт() {
        // && binds tighter than ||, so an active step, a running computation or any motion above
        // the threshold each refresh грёбТик.
        if (!route.isEmpty() && step < route.size() || thinking != null
                || method_18798().method_37268() > 0.0009) {
            грёбТик = field_6012;
        }
        // After activity at tick 100 this stays true through tick 120; the initial -1000 keeps it
        // false until the first activity.
        return field_6012 - грёбТик <= 20;
    }

    private int грёбТик = -1000;

    /** Сколько блоков воды от ног вниз нужно, чтобы плыть. */
    private static final int SWIM_DEPTH = 2;
    private boolean wasAfloat;
    private float swimPitch;
    private class_243 отходитКуда;
    private static final int ОТХОДИТЬ = 20;
    private static final double ОТОШЁЛ = 1.3;
    private static final double ДВЕРЬ_ЗАБЫТЬ = 8.0;

    /** В воде, и под ногами столб воды не меньше SWIM_DEPTH блоков. */
    private boolean deepWater() {
        if (!method_5799()) return false;
        class_2338 at = method_24515();
        // When the feet block is dry the column is measured from the block below.
        if (!Terrain.wet(method_37908(), at)) at = at.method_10074();
        int deep = 0;
        while (deep < SWIM_DEPTH && Terrain.wet(method_37908(), at.method_10087(deep))) deep++;
        return deep >= SWIM_DEPTH;
    }

    /** Наклон по целевому сегменту, не по скорости. Плавно ползём к углу сегмента. */
    private void swimTilt(boolean afloat) {
        if (!afloat) {
            // Leveling happens once, on the first tick out of the water.
            if (wasAfloat) { method_36457(0.0F); wasAfloat = false; }
            return;
        }
        if (!wasAfloat) swimPitch = 0.0F; // первый гребок — с ровной
        wasAfloat = true;
        float want = 0.0F;
        if (!route.isEmpty() && step < route.size()) want = swimWant(route.moves().get(step));
        // Closes a quarter of the gap per tick: heading for -45 from 0 gives -11.25, then about
        // -19.69.
        swimPitch += (want - swimPitch) * TILT_EASE;
        method_36457(swimPitch);
    }

    /** Угол подъёма/погружения хода относительно горизонтали. */
    private float swimWant(Move m) {
        double dx = m.to().method_10263() - m.from().method_10263();
        double dy = m.to().method_10264() - m.from().method_10264();
        double dz = m.to().method_10260() - m.from().method_10260();
        double flat = Math.sqrt(dx * dx + dz * dz);
        // A move with no length keeps the current pitch, so the easing does not change.
        if (flat < 0.01 && Math.abs(dy) < 0.01) return swimPitch;
        // Negated, so a rising move gives a negative angle: dy 1 over flat 1 gives -45.
        return (float) -Math.toDegrees(Math.atan2(dy, flat));
    }

    @Override
    protected void method_5958() {
        super.method_5958();
        // Без сознания — стоим, только падаем.
        if (безСознания()) {
            // Clears navigation and horizontal speed but keeps vertical speed, so gravity still
            // applies.
            method_5942().method_6340();
            class_243 v = method_18798();
            method_18800(0.0, v.field_1351, 0.0);
            return;
        }
        sinceSearch++;

        // Each of these takes over the whole tick; report still runs.
        if (выбраться()) { report(); return; }
        if (отдышаться()) { report(); return; }

        instinct();
        угроза();
        ponder();
        walk();
        report();
    }

    /**
     * Ведёт по текущему маршруту. Делает один посильный шаг и не думает —
     * думает только когда упёрся в стену или кончился маршрут.
     */
    private void walk() {
        стоитСейчас = false;
        забытьДальнююДверь();
        // Each early handler consumes the tick, so their order sets priority before ordinary
        // walking.
        if (rejoinAt >= 0) { наПлаву(); return; }
        if (pressUp()) return;
        if (отходит()) return;
        if (closeUp()) return;
        if (порогЗакрыть()) return;
        if (route.isEmpty() || step >= route.size()) {
            hold(false);
            наПлаву();
            // Resumes after a wait once the body settles or ЖДУ_ЗАПАС ticks pass, whichever comes
            // first.
            if (ждуЗапасС >= 0 && (!ещёСкользит() || field_6012 - ждуЗапасС >= ЖДУ_ЗАПАС)) {
                ждуЗапасС = -1;
                запасИлиПоиск(false);
            }
            return;
        }
        Move move = route.move(step);

        {
            double epsilon = 0.5;
            // Feet standing more than 0.5 below the foot height of both ends of the move, while
            // grounded, dry and not leaping, means the plan is above the body; feet heights of 64
            // with Y 63.4 trigger it.
            boolean inside = !leaping && method_24828() && !method_5799()
                    && method_23318() < net.jalvetra.friend.move.Terrain
                    .footHeight(method_37908(), move.from()) - epsilon
                    && method_23318() < net.jalvetra.friend.move.Terrain
                    .footHeight(method_37908(), move.to()) - epsilon;
            if (inside) {
                McFriend.LOGGER.info(ярлык() + "Ходок: ход {} начинается в {}, а я стою ниже ({}) — пересчитываю от себя",
                        move.kind(), move.from().method_23854(),
                        String.format(Locale.ROOT, "%.2f", method_23318()));
                // Set before carryOn so the next search starts from the body's own position.
                стартОтНог = true;
                carryOn("план не там, где тело");
                return;
            }

            // В воде течение сносит с хода — если отнесло далеко, считаем заново от себя.
            if (Moves.ВОДА_ЧИНИТЬ && !leaping && method_5799() && (move.kind() == Move.Kind.WALK
                    || move.kind() == Move.Kind.DIAGONAL || move.kind() == Move.Kind.ASCEND
                    || move.kind() == Move.Kind.DESCEND)
                    && мимоХода(move) > 1.3) {
                McFriend.LOGGER.info(ярлык() + "Ходок: в воде снесло с хода {} {} -> {} на {} бл — пересчитываю от себя",
                        move.kind(), move.from().method_23854(), move.to().method_23854(),
                        String.format(Locale.ROOT, "%.1f", мимоХода(move)));
                carryOn("снесло с хода в воде"); return;
            }
        }

        hold(move);
        створкуСДороги(move);
        // A pending stand is skipped while leaping, fleeing, or when злойБлизко reports danger.
        if (!leaping && !fleeing && !злойБлизко() && постоять(move)) {
            // The post-increment logs only on the first tick of a stand.
            if (стоялТиков++ == 0) McFriend.LOGGER.info(ярлык() + "Ходок: СТОЮ перед ходом {} {} -> {}",
                    move.kind(), move.from().method_23854(), move.to().method_23854());
            стоять(move);
            return;
        }
        if (стоялТиков > 0) {
            McFriend.LOGGER.info(ярлык() + "Ходок: постоял {} тиков, иду дальше", стоялТиков);
            стоялТиков = 0;
        }
        // Priority within a move: DRY_SHAFT, then lay, then mine, and only then a leap for JUMP,
        // DROP or a leap already under way.
        if (move.kind() == Move.Kind.DRY_SHAFT && dryShaft(move)) return;
        if (!leaping && lay(move)) return;
        if (!leaping && mine(move)) return;
        if (leaping || move.kind() == Move.Kind.JUMP || move.kind() == Move.Kind.DROP) {
            leap(move);
            return;
        }

        // Дошли до точки хода — берём следующий.
        if (reached(route.target(step))) {
            // Advancing needs rungDone, and for a спускПешком move also support, water,
            // method_6101, or спускТормозит returning false.
            if (rungDone(move) && (!спускПешком(move)
                    || method_24828() || method_5799() || method_6101() || !спускТормозит())) {
                step++;
                stuck = 0;
                // When the move just finished started at the remembered door, its end becomes
                // закрытьИз.
                if (opened != null && route.move(step - 1).from().equals(opened))
                    закрытьИз = route.move(step - 1).to().method_10062();
                if (порогЗакрыть()) return;
                if (step >= route.size()) {
                    // At the route's end with a door to close, the walker first steps away from
                    // it; arrived comes later.
                    if (opened != null && закрытьИз != null) { отойтиОтДвери(); return; }
                    arrived();
                    return;
                }
                // lookAhead may replace or empty the route, so bounds are checked again before
                // reading the next move.
                lookAhead();
                if (route.isEmpty() || step >= route.size()) return;
                move = route.move(step);
                hold(move);
                if (lay(move)) return;
                if (mine(move)) return;
                if (move.kind() == Move.Kind.JUMP) { leap(move); return; }
            }
        }
        // Every driven tick first tries doors, then moves the body.
        open(move);  // подходим к двери — открываем
        drive(move);

    }

    /** На ходу прошли в дверь — открыть (и запомнить, чтобы закрыть за собой). */
    private void open(Move move) {
        int dx = move.to().method_10263() - move.from().method_10263();
        int dz = move.to().method_10260() - move.from().method_10260();
        // True when both axes are unchanged or both changed, as in a diagonal (1,1) or a purely
        // vertical move.
        if ((dx == 0) == (dz == 0)) return; // только прямой шаг по одной оси
        class_2350 side = dx != 0 ? (dx > 0 ? class_2350.field_11034 : class_2350.field_11039)
                                  : (dz > 0 ? class_2350.field_11035 : class_2350.field_11043);
        // Both cells are checked, so doors at the start or the end of the step are handled.
        open(move.from(), side);
        open(move.to(), side);
    }

    /** Калитку или дверь в клетке открывает сам, а запертую механизмом — через кнопку или рычаг. */
    private void open(class_2338 at, class_2350 side) {
        // Cells whose centre is more than 3 blocks away (squared distance 9) are ignored.
        if (method_5707(class_243.method_24953(at)) > 9.0) return;
        class_2680 state = method_37908().method_8320(at);
        if (Terrain.shut(state) || Terrain.shutGate(method_37908(), at)) {
            class_2338 mech = Terrain.mechPos(method_37908(), at, method_24515());
            // A mechanism other than a pressure plate becomes toPress with turning 6, and the door
            // itself is left shut for walk's pressUp to handle.
            if (mech != null && !Terrain.plate(method_37908().method_8320(mech))) {
                toPress = mech;
                turning = TURN_TICKS;
                return;
            }
        }
        if (Terrain.shutGate(method_37908(), at)) {
            method_6104(class_1268.field_5808);
            // Sets the gate's field_11026 property to true directly, swings the main hand, plays
            // the sound and remembers the cell.
            method_37908().method_8652(at, state.method_11657(class_2349.field_11026, true), 10);
            method_37908().method_8396(null, at, class_3417.field_14766, class_3419.field_15245, 1.0F, 1.0F);
            opened = at.method_10062();
            return;
        }
        // Дверь уже открыта — запоминаем, чтобы закрыть за собой.
        if (закрыватьЗаСобой && opened == null && Terrain.openableDoor(state) && !Terrain.shut(state)) {
            opened = at.method_10062();
            return;
        }
        if (Terrain.openableDoor(state) && Terrain.shut(state)) {
            // Opens only when doorBars returns true for at least one of its two flag values.
            if (!Terrain.doorBars(method_37908(), at, side, true, method_17681())
                    && !Terrain.doorBars(method_37908(), at, side, false, method_17681())) {
                return;
            }
            method_6104(class_1268.field_5808);
            ((class_2323) state.method_26204()).method_10033(this, method_37908(), state, at, true);
            opened = at.method_10062();
        }
    }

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
    /**
     * Route.NONE while there is nothing to follow; a `step` at or past route.size() means the
     * route has been walked and arrived() is due.
     */
    private Route route = Route.NONE;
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
    /**
     * Button or lever cell to use once the turn toward it finishes.
     */
    private class_2338 toPress;
    /**
     * Ticks left in the current turn; each turnTo call covers 1/turning of the remaining angle.
     */
    private int turning;
    /**
     * Route cell the door should be shut from; порогЗакрыть fires once the last started move
     * begins here.
     */
    private class_2338 закрытьИз;
    /**
     * Ticks left for backing away from the door; above 0 means отходит is in charge.
     */
    private int отходитТиков;
    /** Game time of the last "nowhere to go" log line; keeps it to once per 100 ticks. */
    private long некудаКогда = -1000;
    /** -1 = not waiting; else ticks spent waiting for the surroundings to settle before replanning. */
    private int пережидаю = -1;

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
        turning = TURN_TICKS;
        return true;
    }

    /** Gives up on shutting a door that is more than 8 blocks away. */
    private void забытьДальнююДверь() {
        // Squared distance against 64, which is 8 squared; passing `opened` itself makes
        // неЗакрывать clear it.
        if (opened != null && method_19538().method_1025(class_243.method_24953(opened)) > ДВЕРЬ_ЗАБЫТЬ * ДВЕРЬ_ЗАБЫТЬ)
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
        отходитТиков = ОТХОДИТЬ;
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
                || method_19538().method_1020(class_243.method_24955(opened)).method_37267() >= ОТОШЁЛ;
        // The pre-decrement caps the back-off at 20 ticks even if she never gets 1.3 clear.
        if (out || --отходитТиков <= 0) {
            отходитТиков = 0;
            отходитКуда = null;
            if (opened != null) turning = TURN_TICKS;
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
                turning = TURN_TICKS;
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
                    if (пережидаю < ПЕРЕЖДАТЬ && неУлеглось()) {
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
        int полегкуДо = толькоВязнет && !быстроЛомается(вязкие()) ? ПОЛЕГКУ_ВЯЗКО : ПОЛЕГКУ;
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
        if (++sinceSwing >= SWING_TICKS) {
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

	/*
	 * Moves a mob along a planned Route one Move at a time. It breaks blocks in the way, places blocks
	 * for pillar, bridge and step-out moves, and reshapes how water pushes it. lay and mine each
	 * handle one tick of a move and return false when they have nothing to do here; true means the
	 * tick was used, including when they handed control to carryOn or replan. Both share the stuck
	 * counter, the main hand and the bag as their source of blocks and tools. Dig state (digging,
	 * digProgress, sinceSwing) must go through stopDigging whenever the target cell changes, so the
	 * crack overlay and progress never carry over to another block.
	 */
	/** Per-tick movement trace in the log; off by default. */
	public static boolean tracing;

	// The cell being dug and how far the break has got.
	private class_2338 digging;
	/**
	 * Fraction from 0 to 1, raised by 1/ticks every mine tick; at 1.0 the block breaks. With ticks
	 * = 20 that takes 20 calls, and the overlay stage (int)(p*10) is capped at 9.
	 */
	private double digProgress;
	/**
	 * Ticks since the last arm swing; when it reaches SWING_TICKS, mine plays a swing, a sound and
	 * particles.
	 */
	private int sinceSwing;

	/**
	 * Reused every mine call: it is cleared first, so no cells from an earlier move are left in
	 * it.
	 */
	private final List<class_2338> breaking = new ArrayList<>(4);

	/**
	 * While set, mine stops any dig in progress and reports nothing to break.
	 */
	private boolean fleeing;

	/** Cells inside the body's box that hold slowing blocks. */
	private List<class_2338> вязкие() {
		// Visits every cell from the floored minimum corner to the floored maximum corner of the
		// box, inclusive on both ends.
		class_238 тело = method_5829();
		List<class_2338> все = new ArrayList<>(2);
		for (class_2338 клетка : class_2338.method_10094(class_3532.method_15357(тело.field_1323), class_3532.method_15357(тело.field_1322),
				class_3532.method_15357(тело.field_1321), class_3532.method_15357(тело.field_1320), class_3532.method_15357(тело.field_1325),
				class_3532.method_15357(тело.field_1324))) {
			class_2248 блок = method_37908().method_8320(клетка).method_26204();
			if (блок instanceof class_2560 || блок instanceof class_5635 || блок instanceof class_3830)
				все.add(клетка.method_10062());
		}
		return все;
	}

	/** Nearest dry standable cell around the feet, or null. */
	private class_2338 кудаВыйти() {
		// Scans the 3x3x3 block around the feet, top layer first. A cell must be standable for the
		// body height and not wet. Because the test is a strict <, a tie keeps the first cell
		// found, so a higher cell wins against a lower one at the same distance.
		class_2338 ноги = method_24515();
		double рост = body().height();
		class_2338 лучшая = null;
		double ближе = Double.MAX_VALUE;
		for (int dy = 1; dy >= -1; dy--)
			for (int dx = -1; dx <= 1; dx++)
				for (int dz = -1; dz <= 1; dz++) {
					if (dx == 0 && dz == 0 && dy != 1) continue; // в своём столбце — только поверху
					class_2338 клетка = ноги.method_10069(dx, dy, dz);
					if (!Terrain.standable(method_37908(), клетка, рост)
							|| Terrain.wet(method_37908(), клетка)) continue;
					double даль = class_243.method_24955(клетка).method_1025(method_19538());
					if (даль < ближе) { ближе = даль; лучшая = клетка; }
				}
		return лучшая;
	}

	public boolean выбирается() { return выбираюсь > 0; }
	private static final int ПЕРЕЖДАТЬ = 40;
	private static final int ПОЛЕГКУ = 30;
	private static final int ПОЛЕГКУ_ВЯЗКО = 100;

	private static final int SWING_TICKS = 6;
	/**
	 * Compared as a square (10.24) against the squared distance from the eyes to a cell centre, in
	 * both mine and lay.
	 */
	private static final double REACH = 3.2;

	/**
	 * True while lay is still getting into position or pausing between placements; every give-up
	 * and completion path clears it.
	 */
	private boolean laying;
	/**
	 * Set from Settings.layPause() after each placement and counted down once per lay call, before
	 * any other positioning.
	 */
	private int layRest; // паузы между укладками

	/**
	 * Doubles as the water depth at the feet below which the push is dropped, and as the
	 * horizontal offset a pillar may have from its column.
	 */
	private static final double ТОНКО = 0.3;
	private static final double СНЕСЛО = 1.3;
	/**
	 * Forward input used instead of 1.0 when sprinting in water that deepWater() reports as not
	 * deep.
	 */
	private static final double МЕЛКО_ГАЗ = 0.57;
	private static final double DUCK_ROOM = 0.05;
	private static final double DUCK_SPEED = 0.08;

	/** Whether falling blocks or pending fluid or block ticks are still around us. */
	private boolean неУлеглось() {
		// Only a server world is checked; anywhere else this always reports settled.
		if (!(method_37908() instanceof class_3218 server)) return false;
		// Looks for falling-block entities in the body box widened by 2 sideways and 6 up and
		// down.
		if (!server.method_18467(class_1540.class,
				method_5829().method_1009(2.0, 6.0, 2.0)).isEmpty()) return true;
		class_2338 feet = method_24515();
		// Checks a 5x5x5 cube from one below the feet to three above. A cell counts only when a
		// tick is scheduled for its own fluid or block; empty fluids and air are skipped.
		for (class_2338 клетка : class_2338.method_10097(feet.method_10069(-2, -1, -2), feet.method_10069(2, 3, 2))) {
			class_2680 state = server.method_8320(клетка);
			class_3610 fluid = state.method_26227();
			if (!fluid.method_15769() && server.method_14179().method_8674(клетка, fluid.method_15772())) return true;
			if (!state.method_26215() && server.method_14196().method_8674(клетка, state.method_26204())) return true;
		}
		return false;
	}

	/** Whether every cell yields quickly to the held item or to something in the bag. Nothing given = false. */
	private boolean быстроЛомается(List<class_2338> клетки) {
		if (клетки.isEmpty()) return false;
		for (class_2338 клетка : клетки) {
			class_2680 state = method_37908().method_8320(клетка);
			// Cells with hardness zero or below are not checked for a tool.
			if (state.method_26214(method_37908(), клетка) <= 0) continue;
			// A cell passes when some stack has a mining speed above 1.0 for it. The held item is
			// tried first, and the bag is searched only until one stack is found.
			boolean есть = method_6047().method_7924(state) > 1.0f;
			for (int слот = 0; !есть && слот < bag.method_5439(); слот++)
				есть = bag.method_5438(слот).method_7924(state) > 1.0f;
			if (!есть) return false;
		}
		return true;
	}

	/** One log line per call while tracing, at most 600: step, speed, distance to the target and heading. */
	private void trace(String what, double gap) {
		if (!tracing || traced >= 600) return;
		traced++;
		class_243 v = method_18798();
		// Speed is horizontal only (x and z). The heading is atan2(z, x) in degrees minus 90, so
		// it can be compared with the yaw printed before it.
		McFriend.LOGGER.info("след {} | ход {}/{} {} | скорость {} | до цели {} | земля={} | упёрся={} | смотрит {} | идёт {}",
				String.format("%3d", traced), step, route.size(), what,
				String.format("%.4f", Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350)),
				String.format("%.3f", gap), method_24828(), field_5976,
				String.format("%+.0f", method_36454()),
				String.format("%+.0f", Math.toDegrees(Math.atan2(v.field_1350, v.field_1352)) - 90));
	}

	/**
	 * Places one block for a pillar, bridge or step-out move. Returns false when
	 * there is nothing to lay for this move here.
	 */
	private boolean lay(Move move) {
		class_2338 cell = Moves.placed(move);
		// A null cell from Moves.placed means this move needs no block here.
		if (cell == null) { laying = false; return false; }

		if (move.kind() == Move.Kind.PILLAR) lookUnderFeet(cell);
		class_1799 brick = brick();
		// With no block to place, the tick is still reported as used, because carryOn takes over.
		if (brick.method_7960()) {
			McFriend.LOGGER.info(ярлык() + "Ходок: стелить нечем, пересчитываю");
			laying = false;
			carryOn("блоки кончились");
			return true;
		}
		// Something already fills the cell.
		if (!method_37908().method_8320(cell).method_45474()) { laying = false; return false; }

		// Pause between placements: stand still and bleed off horizontal speed.
		if (layRest > 0) {
			// Each pause tick halves horizontal speed: 0.2 becomes 0.1, then 0.05.
			layRest--;
			method_5942().method_6340();
			class_243 speed = method_18798();
			method_18800(speed.field_1352 * 0.5, speed.field_1351, speed.field_1350 * 0.5);
			laying = true;
			return true;
		}

		class_243 опора = class_243.method_24955(move.from());
		// Horizontal distance from the column's anchor point, taken from move.from().
		double вширь = Math.hypot(method_23317() - опора.field_1352, method_23321() - опора.field_1350);
		// Pillar: first get centred on the column and jump above it.
		if (move.kind() == Move.Kind.PILLAR
				&& (method_23318() < move.from().method_10264() + 1.0 || method_18798().field_1351 > 0.0 || вширь > ТОНКО)) {
			// Reached while the body is below from.y + 1, still rising, or more than ТОНКО off the
			// column; placement waits until all three have cleared, so the block goes in at or
			// after the top of the jump.
			laying = true;
			// Past 40 ticks of failing to line up, the move is reported through jammed and blame,
			// and then carryOn is called.
			if (++stuck > STUCK_TICKS) { laying = false; jammed(move); blame(move, "не встать к столбу"); carryOn("не встать к столбу"); return true; }
			method_5942().method_6340();
			class_243 капает = method_18798();
			if (method_24828() && (вширь > 0.15 || капает.method_37267() > 0.02)) {
				method_5962().method_6239(method_23317(), method_23318(), method_23321(), 1.0);
				// Pull towards the column centre with a speed cap.
				double ux = (опора.field_1352 - method_23317()) * 0.5, uz = (опора.field_1350 - method_23321()) * 0.5;
				double сила = Math.sqrt(ux * ux + uz * uz);
				if (сила > 0.2) { ux *= 0.2 / сила; uz *= 0.2 / сила; }
				method_18800(ux, method_18798().field_1351, uz);
				return true;
			}
			method_5962().method_6239(method_23317(), method_23318(), method_23321(), 1.0);
			// Once lined up on the ground, sprinting is dropped, horizontal speed is zeroed and a
			// jump is started.
			if (method_24828()) { method_5728(false); class_243 v = method_18798(); method_18800(0, v.field_1351, 0); method_5993().method_6233(); }
			return true;
		}

		class_2350 side; class_2338 against;
		if (move.kind() == Move.Kind.STEP_OUT) {
			// The face used is the one on the leaned-on block that touches the target cell.
			class_2338 стена = Moves.leanOn(method_37908(), cell, move.from());
			class_2350 из = стена == null ? null : towards(стена, cell);
			// Still inside the cell to be filled: move back to the start first.
			if (из != null && method_5829().method_994(new class_238(cell))) {
				// While the body still overlaps the cell to fill, it walks back to the move's
				// start at half speed; placement waits for a later tick.
				class_243 домой = class_243.method_24955(move.from());
				laying = true;
				method_5962().method_6239(домой.field_1352, method_23318(), домой.field_1350, 0.5);
				if (++stuck > STUCK_TICKS) { laying = false; blame(move, "не отплыть от места под блок"); carryOn("не отплыть от места под блок"); }
				return true;
			}
			against = стена; side = из;
		} else {
			// Bridges and pillars place against the block under move.from(): a pillar on its top
			// face, a bridge on the side facing to's column.
			against = move.from().method_10074();
			side = move.kind() == Move.Kind.PILLAR ? class_2350.field_11036 : beside(move.from(), move.to());
		}
		if (side == null) { laying = false; return false; }

		class_243 центр = class_243.method_24953(cell);
		if (method_33571().method_1025(центр) > REACH * REACH) { laying = false; return false; }
		method_5942().method_6340();
		if (move.kind() == Move.Kind.PILLAR) lookUnderFeet(cell);
		else if (!глядетьГлазами(центр, true)) method_5988().method_20248(центр.field_1352, центр.field_1351, центр.field_1350);

		// place works on the main-hand stack, so the block has to be in hand before the call.
		takeBrick(brick);
		if (!place(method_6047(), against, side)) {
			McFriend.LOGGER.info(ярлык() + "Ходок: не дал положить блок в {} — пересчитываю", cell.method_23854());
			laying = false;
			carryOn("блок не лёг");
			return true;
		}
		method_6104(class_1268.field_5808);
		McFriend.LOGGER.info(ярлык() + "Ходок: положил блок в {} ({})", cell.method_23854(),
				move.kind() == Move.Kind.PILLAR ? "столб" : move.kind() == Move.Kind.STEP_OUT ? "из воды" : "мост");
		положил(cell.method_10062());
		laying = false; applySpeed(false);
		// The next lay call for a following placement begins with this many pause ticks.
		layRest = Settings.get().layPause();
		return true;
	}

	/** Swaps the given bag stack into the main hand, the held item going into its slot. */
	private void takeBrick(class_1799 want) {
		// Compared by reference, so want must be the very stack held in the bag; if it is not
		// found, nothing changes.
		if (method_6047() == want) return;
		for (int slot = 0; slot < bag.method_5439(); slot++) {
			if (bag.method_5438(slot) != want) continue;
			class_1799 held = method_6047();
			// The item that was held goes into the slot the block came from, so nothing is lost in
			// the swap.
			bag.method_5447(slot, held);
			method_6122(class_1268.field_5808, want);
			method_5946(class_1304.field_6173, 2.0F);
			return;
		}
	}

	/** The face of {@code from} that touches {@code to}, or null. */
	private static class_2350 towards(class_2338 from, class_2338 to) {
		// Tries all six directions and returns the first whose neighbour is to.
		for (class_2350 dir : class_2350.values())
			if (from.method_10093(dir).equals(to)) return dir;
		return null;
	}

	// Horizontal face of {@code from} whose neighbour is in {@code to}'s column, or null.
	private static class_2350 beside(class_2338 from, class_2338 to) {
		// Only horizontal directions are tried, and y is ignored, so a target one step up or down
		// still matches its column.
		for (class_2350 dir : class_2350.class_2353.field_11062) {
			class_2338 step = from.method_10093(dir);
			if (step.method_10263() == to.method_10263() && step.method_10260() == to.method_10260())
				return dir;
		}
		return null;
	}

	private boolean place(class_1799 stack, class_2338 against, class_2350 side) {
		// Only block-item stacks can be placed; anything else fails at once.
		if (!(stack.method_7909() instanceof class_1747 block)) return false;
		// The hit point sits on the centre of the chosen face. For side up against (10, 64, 5) it
		// is (10.5, 65.0, 5.5).
		class_243 spot = new class_243(
				against.method_10263() + 0.5 + side.method_10148() * 0.5,
				against.method_10264() + 0.5 + side.method_10164() * 0.5,
				against.method_10260() + 0.5 + side.method_10165() * 0.5);
		class_3965 hit = new class_3965(spot, side, against, false);
		// The use context is built with no player.
		class_1838 use = new class_1838(method_37908(), null,
				class_1268.field_5808, stack, hit) {};
		// True only when the placement result reports accepted.
		return block.method_7712(new class_1750(use)).method_23665();
	}

	/**
	 * Breaks what stands in the way of the move, one cell at a time, highest
	 * first. Returns false when there is nothing to break here.
	 */
	private boolean mine(Move move) {
		if (fleeing) {
			stopDigging();
			return false;
		}

		breaking.clear();
		// Fills breaking with the cells that block a body of this height and width for the move's
		// kind.
		Moves.broken(method_37908(), move.from(), move.to(), method_17682(), method_17681(), move.kind(), breaking);
		if (breaking.isEmpty()) {
			stopDigging();
			return false;
		}

		// On a ladder move, when method_6101 holds, a jump is triggered each tick so the climb
		// goes on while digging.
		if (move.kind() == Move.Kind.LADDER && method_6101()) method_5993().method_6233();

		class_2338 cell = breaking.get(0);
		// The highest cell is taken; among equal heights the earlier list entry stays.
		for (class_2338 c : breaking) if (c.method_10264() > cell.method_10264()) cell = c;
		class_243 центр = class_243.method_24953(cell);
		if (method_33571().method_1025(центр) > REACH * REACH) { stopDigging(); return false; }

		class_2680 state = method_37908().method_8320(cell);
		// A new target resets progress and the old overlay, and a tool is chosen once for each
		// cell.
		if (!cell.equals(digging)) {
			stopDigging();
			digging = cell;
			if (move.to().equals(move.from().method_10074()))
				McFriend.LOGGER.info(ярлык() + "Ходок: копаю ПОД СЕБЯ — {} в {}",
						state.method_26204().method_9518().getString(), cell.method_23854());
			takeBestFor(state);
		}

		method_5942().method_6340();
		{ class_243 m = method_18798(); method_18799(m.method_18805(0.6, 1.0, 0.6)); }
		if (!глядетьГлазами(центр, true)) method_5988().method_20248(центр.field_1352, центр.field_1351, центр.field_1350);

		double ticks = Breaking.ticks(method_37908(), cell, state, this);
		// A tick count of a million or more is treated as unbreakable, and carryOn takes over.
		if (ticks >= 1.0E6) {
			McFriend.LOGGER.info(ярлык() + "Ходок: {} не ломается — пересчитываю", cell.method_23854());
			stopDigging();
			carryOn("блок не ломается");
			return true;
		}

		if (++sinceSwing >= SWING_TICKS) {
			sinceSwing = 0;
			method_6104(class_1268.field_5808);
			class_2498 sound = state.method_26231();
			// Volume is (volume + 1) / 8 and pitch is half the sound's own pitch.
			method_37908().method_8396(null, cell, sound.method_10596(),
					class_3419.field_15245, (sound.method_10597() + 1) / 8F, sound.method_10599() * 0.5F);
			chips(cell, state);
		}

		// The floor of 1 makes quick blocks finish in a single tick: with ticks = 0.4 the step is
		// 1.0, not 2.5.
		digProgress += 1.0 / Math.max(ticks, 1);
		method_37908().method_8517(method_5628(), cell, Math.min(9, (int) (digProgress * 10)));

		if (digProgress >= 1.0) {
			// Taken before the tool is damaged, so a tool that breaks on this block can be told
			// apart from an empty hand.
			boolean armed = !method_6047().method_7960();
			// The tool takes one point of damage only for blocks with positive hardness.
			if (state.method_26214(method_37908(), cell) > 0) method_6047().method_7970(1, this, class_1304.field_6173);
			method_37908().method_8651(cell, true, this);
			pickUp(cell);
			stopDigging();
			// The tool broke on this block.
			if (armed && method_6047().method_7960()) {
				McFriend.LOGGER.info(ярлык() + "Ходок: инструмент сломался — пересчитываю");
				// When replan finds no route without the tool, the walker stops.
				if (!replan()) {
					McFriend.LOGGER.info(ярлык() + "Ходок: без инструмента дороги нет, стою");
					stop();
				}
			}
		}
		return true;
	}

	/**
	 * Can be called when nothing is being dug; it still zeroes progress and the swing counter.
	 */
	private void stopDigging() {
		if (digging != null) {
			// Stage -1 clears this entity's crack overlay on the old cell.
			method_37908().method_8517(method_5628(), digging, -1);
			digging = null;
		}
		digProgress = 0.0;
		sinceSwing = 0;
	}

	/** Block particles on the face of the cell turned towards us. */
	private void chips(class_2338 cell, class_2680 state) {
		// Particles are sent only from a server world.
		if (!(method_37908() instanceof class_3218 level)) return;
		class_243 centre = class_243.method_24953(cell);
		class_243 toMe = method_33571().method_1020(centre);
		// The face is the direction closest to the vector from the cell centre to the eyes, and
		// particles start 0.55 out from the centre, just past that face.
		class_2350 face = class_2350.method_10142(toMe.field_1352, toMe.field_1351, toMe.field_1350);
		level.method_14199(new class_2388(class_2398.field_11217,
						state),
						centre.field_1352 + face.method_10148() * 0.55,
						centre.field_1351 + face.method_10164() * 0.55,
						centre.field_1350 + face.method_10165() * 0.55,
						6, 0.12, 0.12, 0.12, 0.02);
	}

	// Swimming

	@Override
	public void method_6091(class_243 input) {
		// The third input component is the forward one. In water or lava any forward input becomes
		// full, keeping the sideways and vertical parts.
		if ((method_5799() || method_5771()) && input.field_1350 > 0) {
			// Moving forward in water or lava: full forward input, eased while sprinting in shallow water.
			super.method_6091(new class_243(input.field_1352, input.field_1351,
					(method_5799() && method_5624() && !deepWater()) ? МЕЛКО_ГАЗ : 1.0));
			return;
		}
		super.method_6091(input);
	}

	/**
	 * Water push: none in thin water, only the part along the route when so
	 * configured, otherwise the vanilla push scaled down. Thin water also
	 * reports dry.
	 */
	@Override
	public boolean method_5692(class_6862<class_3611> жидкость, double сила) {
		// Fluids other than water get the normal handling.
		if (жидкость != class_3486.field_15517)
			return super.method_5692(жидкость, сила);
		// Thin water applies only when Moves.ВОДА_ЧИНИТЬ is on and the water at the feet is
		// shallower than ТОНКО.
		boolean тонко = Moves.ВОДА_ЧИНИТЬ && водаУНог() < ТОНКО;
		boolean вВоде;
		if (тонко) {
			// A zero push factor still detects the water but moves nothing.
			вВоде = super.method_5692(жидкость, 0.0);
		} else if (Moves.ТЕЧЕНИЕ_ВДОЛЬ_ХОДА) {
			// The push is read before the zero-factor call; then only its part along вдольХода()
			// is added, scaled by Moves.ДОЛЯ_ТЕЧЕНИЯ. Pushes with squared length at or below 1e-10
			// are ignored.
			class_243 толчок = толчокТечения();
			вВоде = super.method_5692(жидкость, 0.0);
			class_243 вдоль = вВоде && толчок.method_1027() > 1.0e-10 ? вдольХода() : null;
			if (вдоль != null)
				method_18799(method_18798().method_1019(вдоль.method_1021(толчок.method_1026(вдоль) * Moves.ДОЛЯ_ТЕЧЕНИЯ)));
		} else {
			// Otherwise the normal push is scaled by ДОЛЯ_ТЕЧЕНИЯ, capped at 1 so it is never
			// stronger than normal.
			вВоде = super.method_5692(жидкость, сила * Math.min(1.0, Moves.ДОЛЯ_ТЕЧЕНИЯ));
		}
		if (вВоде && тонко) {
			// In thin water the stored water height is zeroed and false is returned, so the body
			// behaves as if on dry ground.
			field_5964.put(class_3486.field_15517, 0.0);
			method_38785();
			method_5646();
			return false;
		}
		return вВоде;
	}

    /*
     * Keeps a mob following a planned route one move at a time. drive takes the move at step and,
     * depending on its kind and whether the body is in water, lava, on a ladder or in the air, it
     * swims up, sinks, climbs a rung, steers its landing or steers toward the target's centre at a
     * speed chosen by approach. Water depth and flow are read from the fluid cells around the body,
     * and ceiling and duck keep its head under low roofs while swimming. route, step and stuck are
     * shared by every driving method. stuck counts the ticks spent on one move, and after 40 the move
     * is reported by jammed and the walk carries on. A static per-UUID rule table can hold the mob
     * standing on a move's start cell instead.
     */
    /*
     * A mob that walks a block path.
     */
    /** The text its log lines are prefixed with. */
    private String ярлык = "";

    /**
     * How deep the water is beneath it, in blocks.
     *
     * <p>Zero when there is no water in the column its body takes up.
     */
    double водаУНог() {
        // Only the single column under the body's centre is scanned, from the box's lowest cell to
        // its highest, and top keeps the highest water surface found, as the cell's y plus the
        // fluid's height in that cell.
        class_238 box = method_5829();
        int x = class_3532.method_15357(method_23317());
        int z = class_3532.method_15357(method_23321());
        class_2338.class_2339 p = new class_2338.class_2339();
        double top = Double.NEGATIVE_INFINITY;
        int bottom = class_3532.method_15357(box.field_1322);
        for (int y = bottom; y <= class_3532.method_15357(box.field_1325); y++) {
            p.method_10103(x, y, z);
            class_3610 f = method_37908().method_8316(p);
            if (f.method_15767(class_3486.field_15517)) {
                top = Math.max(top, y + (double) f.method_15763(method_37908(), p));
            }
        }
        // No water cell in the body's span gives a depth of zero, so callers never see the
        // negative-infinity starting value.
        if (top == Double.NEGATIVE_INFINITY) return 0;
        // Measure from the water's top down to the first cell below the feet that holds no water;
        // two blocks at most.
        for (int y = bottom; y >= bottom - 2; y--) {
            p.method_10103(x, y, z);
            if (!method_37908().method_8316(p).method_15767(class_3486.field_15517)) {
                // When the cell at the feet itself holds no water, the depth is only what rises
                // above that cell's top, floored at zero. Otherwise it is measured from the dry
                // cell's top. Example: bottom 64, top 65.8, cell 64 wet and cell 63 dry gives 65.8
                // - 64 = 1.8.
                return y == bottom ? Math.max(0, top - (bottom + 1d)) : top - (y + 1d);
            }
        }
        // Three wet cells in a row from the feet down cap the depth at 2 rather than scanning
        // further.
        return 2;
    }

    /**
     * The push of the water flowing around its body.
     *
     * <p>The flow of every water cell touching it is averaged, shallow cells counting for less,
     * and the direction is scaled to 0.014 a tick.
     */
    class_243 толчокТечения() {
        class_238 box = method_5829().method_1011(0.001);
        class_243 p0 = class_243.field_1353;
        int cells = 0;
        double depth = 0;
        class_2338.class_2339 c = new class_2338.class_2339();
        for (int x = class_3532.method_15357(box.field_1323); x < class_3532.method_15384(box.field_1320); x++)
            for (int y = class_3532.method_15357(box.field_1322); y < class_3532.method_15384(box.field_1325); y++)
                for (int z = class_3532.method_15357(box.field_1321); z < class_3532.method_15384(box.field_1324); z++) {
                    c.method_10103(x, y, z);
                    class_3610 f = method_37908().method_8316(c);
                    if (!f.method_15767(class_3486.field_15517)) continue;
                    double top = y + f.method_15763(method_37908(), c);
                    // Water whose surface lies below the body's lowest point does not touch it and
                    // is skipped.
                    if (top < box.field_1322) continue;
                    depth = Math.max(top - box.field_1322, depth);
                    class_243 flow = f.method_15758(method_37908(), c);
                    // depth is the deepest reach seen so far, not this cell's own, so once any
                    // cell reaches 0.4 every later cell adds its flow in full. Before that, a
                    // cell's flow is scaled by that depth: 0.2 deep adds a fifth.
                    p0 = p0.method_1019(depth < 0.4 ? flow.method_1021(depth) : flow);
                    cells++;
                }
        // No wet cells, or flows that cancel out to a zero vector, give no push, so a zero length
        // is never normalised.
        if (cells == 0 || p0.method_1033() <= 0) return class_243.field_1353;
        // The average is normalised, so only its direction is kept, and is then scaled to a length
        // of 0.014.
        return p0.method_1021(1d / cells).method_1029().method_1021(0.014);
    }

    /**
     * The direction the route means to take, as a unit vector: horizontal, or straight up or down
     * for a vertical move; null when there is none.
     */
    private class_243 вдольХода() {
        // Null when there is no route or step has run past the last move.
        if (route.isEmpty() || step >= route.size()) return null;
        Move m = route.move(step);
        double dx = m.to().method_10263() - m.from().method_10263();
        double dz = m.to().method_10260() - m.from().method_10260();
        double len = Math.sqrt(dx * dx + dz * dz);
        // No horizontal change means a straight vertical move, up or down by the sign of the
        // height change. A move with no change at all yields null. Example: (3,60,3) to (3,62,3)
        // gives (0,1,0).
        if (len < 1.0e-6) {
            int dy = m.to().method_10264() - m.from().method_10264();
            return dy == 0 ? null : new class_243(0, Math.signum(dy), 0);
        }
        // Height is dropped, so a move from (0,y,0) to (3,y+1,4) gives (0.6, 0, 0.8).
        return new class_243(dx / len, 0, dz / len);
    }

    /** The horizontal distance from the mob to the segment of a move, in blocks. */
    private double мимоХода(Move m) {
        // Both ends are taken at their cells' centres, so the segment runs from centre to centre.
        double ax = m.from().method_10263() + 0.5, az = m.from().method_10260() + 0.5;
        double bx = m.to().method_10263() + 0.5, bz = m.to().method_10260() + 0.5;
        double dx = bx - ax, dz = bz - az;
        double len2 = dx * dx + dz * dz;
        // t is the mob's projection onto the segment, clamped to its ends. A move with no
        // horizontal length is treated as the single point at its start. Example: a segment from
        // (0.5,0.5) to (3.5,0.5) with the mob at (2,1.5) gives t=0.5 and a distance of 1.
        double t = len2 < 1.0e-9 ? 0
                : class_3532.method_15350(((method_23317() - ax) * dx + (method_23321() - az) * dz) / len2, 0, 1);
        return Math.hypot(method_23317() - (ax + dx * t), method_23321() - (az + dz * t));
    }

    @Override
    protected float method_6120() {
        return 0.825F;
    }

    /** Whether the wet target cell sits on a floor higher than its feet, so it has to climb out. */
    private boolean ledgeAhead(Move m) {
        class_2338 to = m.to();
        // Only wet target cells are checked; a dry target returns false without looking at the
        // floor.
        if (!Terrain.wet(method_37908(), to)) return false;
        class_2338 under = to.method_10074();
        class_265 f = method_37908().method_8320(under).method_26220(method_37908(), under);
        // An empty shape under the target means there is no floor and so no ledge. Otherwise there
        // is a ledge when the mob's y is below the top of that cell's shape.
        return !f.method_1110()
                && method_23318() < under.method_10264() + f.method_1105(class_2350.class_2351.field_11052);
    }

    /** Push it down when its head reaches a ceiling over it or over the target; true if it did. */
    private boolean duck(Move move) {
        int floor = move.to().method_10264();
        // The lower of two ceilings counts: the one above its own cell and the one above the
        // target, both searched from the target's floor level.
        double ceiling = Math.min(ceiling(method_24515(), floor), ceiling(move.to(), floor));
        // 0.05 of headroom is required: with a ceiling at 66.0 and a height of 0.9, any y up to
        // 65.05 leaves it alone.
        if (method_23318() + method_17682() <= ceiling - DUCK_ROOM) return false;
        class_243 v = method_18798();
        // Vertical speed is forced to at least 0.08 downward, and any faster fall is kept.
        // Horizontal speed is untouched.
        method_18800(v.field_1352, Math.min(v.field_1351, -DUCK_SPEED), v.field_1350);
        return true;
    }

    /**
     * The height of the lowest thing overhead in a column, up to three blocks above the floor and
     * within the mob's width, or MAX_VALUE.
     */
    private double ceiling(class_2338 column, int floor) {
        // Half the mob's width, so only boxes that overlap a footprint of that width centred in
        // the cell count.
        double half = method_17681() / 2;
        for (int up = 1; up <= 3; up++) {
            // Cells from one to three above the given floor are checked in the given column, and
            // the first cell with any overlapping box decides.
            class_2338 cell = new class_2338(column.method_10263(), floor + up, column.method_10260());
            class_265 s = method_37908().method_8320(cell).method_26220(method_37908(), cell);
            double under = Double.MAX_VALUE;
            for (class_238 b : s.method_1090()) {
                // A box counts when it overlaps the square from 0.5-half to 0.5+half on both
                // horizontal axes, and its bottom is a candidate.
                if (b.field_1320 > 0.5 - half && b.field_1323 < 0.5 + half
                        && b.field_1324 > 0.5 - half && b.field_1321 < 0.5 + half)
                    under = Math.min(under, b.field_1322);
            }
            // The result is the cell's y plus the lowest overlapping bottom. Example: a box
            // filling the top half of the cell two above a floor at 64 gives 66.5.
            if (under < Double.MAX_VALUE) return cell.method_10264() + under;
        }
        return Double.MAX_VALUE;
    }

    /** Whether a rule registered for this mob's UUID says it should stand instead of taking a move. */
    protected boolean постоять(Move move) {
        // Keyed by this mob's UUID; with no entry it never stands.
        Predicate<Move> rule = постоятьНаСтенде.get(method_5667());
        return rule != null && rule.test(move);
    }

    /** Rules, per mob UUID, for whether it should stand instead of taking a move. */
    public static final Map<java.util.UUID, Predicate<Move>> постоятьНаСтенде = new ConcurrentHashMap<>();

    // While this holds the mob is held on the cell its move starts from, not walking the route.
    private boolean стоитСейчас;

    // How long this has been standing, in ticks.
    private int стоялТиков;

    /** Whether it is being held standing in place. */
    public boolean стоит() {
        return стоитСейчас;
    }

    /**
     * Hold the mob still on the cell its move starts from.
     */
    private void стоять(Move move) {
        стоитСейчас = true;

        // Navigation is stopped and the move target is pinned to its current position at speed 1,
        // so only the velocity set below moves it.
        method_5942().method_6340();
        method_5962().method_6239(method_23317(), method_23318(), method_23321(), 1.0);

        // Pull it toward the centre of that cell, at most 0.2 a tick.
        class_243 goal = class_243.method_24955(move.from());
        // It closes half the remaining offset each tick, capped at 0.2: 1 block off moves 0.2, and
        // 0.3 off moves 0.15.
        double dx = (goal.field_1352 - method_23317()) * CENTER_PULL, dz = (goal.field_1350 - method_23321()) * CENTER_PULL;
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d > CENTER_PACE) {
            dx *= CENTER_PACE / d;
            dz *= CENTER_PACE / d;
        }
        // Vertical speed is kept, so it still falls or floats as before.
        method_18800(dx, method_18798().field_1351, dz);

    }

    /** Hook for subclasses that aim the eyes themselves; false leaves it to the look control. */
    protected boolean глядетьГлазами(class_243 target, boolean hasTarget) {
        return false;
    }

    /** Hook for subclasses: whether it is unconscious. */
    protected boolean безСознания() {
        return false;
    }

    /** Look down, in the direction it is already facing, at the block a pillar is going to grow under it. */
    private void lookUnderFeet(class_2338 blockUnder) {
        // The yaw is read from field_6283 in degrees. The look point sits 0.3 blocks along the
        // facing from the block's centre, so the gaze falls slightly ahead rather than straight
        // down.
        double yaw = Math.toRadians(field_6283);
        class_243 ahead = class_243.method_24953(blockUnder).method_1031(-Math.sin(yaw) * 0.3, 0, Math.cos(yaw) * 0.3);
        // The look control is aimed only when the subclass hook returns false.
        if (!глядетьГлазами(ahead, true)) method_5988().method_6230(
                ahead.field_1352, ahead.field_1351, ahead.field_1350, method_20240(), 90);

    }

    /**
     * While it falls onto a descent's target, steer it straight for the target's centre so it lands
     * there; true while doing so.
     */
    private boolean спускСадится(Move move) {
        // Only while airborne: on the ground, in water, in lava or on a ladder, the normal driving
        // takes over.
        if (method_24828() || method_5799() || method_5771() || method_6101()) return false;
        // A descent that flows straight into the next move is not steered, so it keeps its
        // momentum.
        if (!спускТормозит()) return false;
        class_243 centre = class_243.method_24955(move.to());
        double floor = Terrain.footHeight(method_37908(), move.to());
        double above = method_23318() - floor;
        // Not steered within 0.02 of the landing floor, or while still higher than the start
        // cell's floor, that is, before it has dropped off the edge.
        if (above <= 0.02 || method_23318() > Terrain.footHeight(method_37908(), move.from()) + 0.01) return false;
        class_243 v = method_18798();
        // Ticks left until it lands, at most 60.
        double y = above, fall = v.field_1351;
        int n = 0;
        // Simulates the fall: each tick adds the current vertical speed, then the speed gains 0.08
        // downward and keeps 98%. Example: 1.0 above and not yet falling gives n=6.
        while (y > 0 && n < 60) { y += fall; fall = (fall - 0.08) * 0.98; n++; }
        double dx = centre.field_1352 - method_23317(), dz = centre.field_1350 - method_23321();
        double d = Math.sqrt(dx * dx + dz * dz);
        // Horizontal speed is the current one, at least 0.05, but no more than the distance
        // divided by the ticks left, so it reaches the centre as it lands. Example: 0.6 off with 6
        // ticks left caps it at 0.1.
        double out = Math.min(Math.max(v.method_37267(), 0.05), d / Math.max(1, n));
        method_5942().method_6340();
        method_5962().method_6239(method_23317(), method_23318(), method_23321(), 1.0);
        // Within 1.0e-4 of the centre, horizontal speed is zeroed rather than dividing by a
        // near-zero distance. Vertical speed is left as it is.
        method_18800(d < 1.0e-4 ? 0 : dx / d * out, v.field_1351, d < 1.0e-4 ? 0 : dz / d * out);
        trace("СПУСК держу", d);
        return true;
    }

    /** Whether a move is a descent or a dig that goes down. */
    private static boolean спускПешком(Move move) {
        // Only a downward DESCEND or DIG counts; a level or rising dig does not.
        return (move.kind() == Move.Kind.DESCEND || move.kind() == Move.Kind.DIG)
                && move.to().method_10264() < move.from().method_10264();
    }

    /**
     * Whether the mob must brake for this descent rather than roll across it.
     *
     * <p>It must when the route ends after it, when the next move is neither a walk nor a descent,
     * or when the next move goes another way.
     */
    private boolean спускТормозит() {
        // The last move of the route: it must stop on the target.
        if (step + 1 >= route.size()) return true;
        Move here = route.move(step), there = route.move(step + 1);
        if (there.kind() != Move.Kind.WALK && there.kind() != Move.Kind.DESCEND) return true;
        int inX = Integer.signum(here.to().method_10263() - here.from().method_10263());
        int inZ = Integer.signum(here.to().method_10260() - here.from().method_10260());
        int outX = there.to().method_10263() - there.from().method_10263();
        int outZ = there.to().method_10260() - there.from().method_10260();
        // The incoming direction is taken as signs but the outgoing offsets are raw, so it rolls
        // on only when the next move steps exactly one block the same way. Example: in (1,0) with
        // next (1,0) rolls on, while next (2,0) or (0,1) brakes.
        return inX != outX || inZ != outZ;
    }

    /** Drive the body through a move. It plans nothing. */
    private void drive(Move move) {
        // The tick is recorded before any branch can return.
        ногиВелиТик = field_6012;
        // Under a low ceiling in water it is pushed down rather than let up.
        boolean ducking = method_5799() && duck(move);

        // In water, swim up while below the target or when a ledge rises ahead.
        if (!ducking && method_5799()
                && (method_23318() < move.to().method_10264() - 0.3 || ledgeAhead(move)))
            method_5993().method_6233();

        // Sink while the move goes down and it is still above the target.
        if (method_5799() && !ducking && move.to().method_10264() < move.from().method_10264()
                && method_23318() > move.to().method_10264() + 0.05)
            method_6093();

        // In lava, swim up while below the target.
        if (method_5771() && method_23318() < move.to().method_10264() - 0.3)
            method_5993().method_6233();

        // A vertical swim is driven rung by rung until the rung is done.
        if (move.kind() == Move.Kind.SWIM && move.to().method_10264() != move.from().method_10264()) {
            if (move.to().method_10264() > move.from().method_10264() && method_5799())
                method_5993().method_6233();
            // Until rungDone reports the rung finished, rungDrive alone drives it and the rest of
            // drive, including the stuck counter, is skipped.
            if (!rungDone(move)) {
                rungDrive(move);
                return;
            }
        }

        // A rung at a time, against the objective rather than the body.
        if (move.kind() == Move.Kind.LADDER) {
            if (move.to().method_10264() > move.from().method_10264() && method_6101())
                method_5993().method_6233();
            if (!rungDone(move)) {
                rungDrive(move);
                return;
            }
        }

        // A downward walk steers its own landing while it is in the air.
        if (спускПешком(move) && спускСадится(move)) return;

        // The centre of this step's target is the steering goal. dx and dz are the mob's offset
        // from it and are reused for the speed and the jump test.
        class_243 centre = class_243.method_24955(route.target(step));
        double dx = method_23317() - centre.field_1352, dz = method_23321() - centre.field_1350;
        trace(move.kind().toString(), Math.sqrt(dx * dx + dz * dz));
        method_5962().method_6239(centre.field_1352, centre.field_1351, centre.field_1350,
                approach(move, dx, dz));

        if (move.kind() == Move.Kind.PILLAR) {
            // Look down at the block being placed under it.
            lookUnderFeet(Moves.placed(move));
        } else {
            // Look two moves ahead along the route.
            class_2338 horizon = route.target(Math.min(step + 2, route.size() - 1));
            // The target two moves ahead, or the route's last target near the end, raised by
            // method_5751().
            class_243 ahead = class_243.method_24955(horizon)
                    .method_1031(0, method_5751(), 0);
            // A point closer than three blocks is pushed out to three, along the way to it or, when
            // it is nearly straight above or below, along its facing.
            class_243 eye = method_33571();
            double reach = 3;
            // Example: a point at horizontal offset (1.2, 1.6) from the eye, 2 blocks away, is
            // moved to an offset of (1.8, 2.4), three blocks out. Its height is kept.
            if (ahead.method_1022(eye) < reach) {
                double dx2 = ahead.field_1352 - eye.field_1352;
                double dz2 = ahead.field_1350 - eye.field_1350;
                double len = Math.sqrt(dx2 * dx2 + dz2 * dz2);
                if (len < 0.3) {
                    class_243 look = class_243.method_1030(0, method_36454());
                    // The fallback direction comes from the current rotation, and len is kept
                    // above zero so the division below cannot blow up.
                    dx2 = look.field_1352; dz2 = look.field_1350; len = Math.max(1.0e-6, Math.sqrt(dx2 * dx2 + dz2 * dz2));
                }
                ahead = new class_243(eye.field_1352 + dx2 / len * reach, ahead.field_1351,
                        eye.field_1350 + dz2 / len * reach);
            }
            // When the hook declines, the look control aims at the current target's centre at that
            // raised height; only the hook receives ahead.
            if (!глядетьГлазами(ahead, false)) method_5988().method_20248(
                    centre.field_1352, centre.field_1351 + method_5751(), centre.field_1350);
        }

        // Jump up a step once it is near the target's centre.
        double rise = Terrain.footHeight(method_37908(), route.target(step)) - method_23318();
        // Jumps only on the ground, on an ASCEND whose target floor is more than 0.3 above its
        // feet, and within 1.4 blocks of the target centre, compared squared to avoid a square
        // root.
        if (move.kind() == Move.Kind.ASCEND && method_24828() && rise > 0.3
                && dx * dx + dz * dz < ASCEND_REACH * ASCEND_REACH)
            method_5993().method_6233();

        // Stuck on this move for more than 40 ticks: report it and move on.
        if (++stuck > STUCK_TICKS) {
            // The counter is raised before the test, so the 41st driven tick on one move logs the
            // jam, blames the move and calls carryOn.
            jammed(move);
            blame(move, "застрял перед прыжком");
            carryOn("застрял перед прыжком");
        }
    }

    /**
     * Log why it got stuck on a move, with the numbers behind the verdict.
     */
    private void jammed(Move move) {
        // at is the cell the body occupies, and the verdict compares its column with the move's
        // start.
        class_2338 at = method_24515();
        double here = Terrain.footHeight(method_37908(), at), from = Terrain.footHeight(method_37908(), move.from());
        double to = Terrain.footHeight(method_37908(), move.to());
        double gap = to - here;
        double dx = move.to().method_10263() + 0.5 - method_23317(), dz = move.to().method_10260() + 0.5 - method_23321();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double speed = method_18798().method_37267();

        String why;
        // The checks are ordered: being off the start column outranks the height gap, which
        // outranks pressing against a wall, which outranks standing still. The first that holds is
        // the verdict.
        boolean offLine = at.method_10263() != move.from().method_10263() || at.method_10260() != move.from().method_10260();
        if (offLine) {
            why = "он не в клетке, из которой ход планировался — стоит в " + at.method_23854();
        } else if (gap > 1.25) {
            why = String.format("подъём %.2f, а прыжок берёт %.2f — не допрыгнуть", gap, 1.25);
        } else if (field_5976) {
            why = "упёрся в стену и продолжает толкаться";
        } else if (speed < 0.01) {
            why = "стоит на месте, но ни во что не упёрся — его держит что-то ещё";
        } else {
            why = "идёт, но не приближается — цель хода недостижима с этого места";
        }

        McFriend.LOGGER.info(ярлык()
                        + "Ходок: ЗАСТРЯЛ на ходу {} из {} | {} {} -> {}",
                step, route.size(), move.kind(), move.from().method_23854(), move.to().method_23854());
        McFriend.LOGGER.info("   где он:     {} = клетка {}",
                String.format("%.2f, %.2f, %.2f", method_23317(), method_23318(), method_23321()),
                at.method_23854());
        McFriend.LOGGER.info("   полы:       под ним {} | у начала хода {} | у цели {}",
                String.format("%.2f", here), String.format("%.2f", from), String.format("%.2f", to));
        McFriend.LOGGER.info("   подъём:     {} | переступает {} | прыжок берёт {}",
                String.format("%+.2f", gap), String.format("%.2f", method_45325(class_5134.field_47761)),
                String.format("%.2f", 1.25));
        McFriend.LOGGER.info("   ход:        до цели {} | скорость {} | земля {} | упёрся {}",
                String.format("%.2f", distance), String.format("%.3f", speed), method_24828(), field_5976);
        McFriend.LOGGER.info("   ВЫВОД:      {}", why);
    }

    /** How fast to arrive: slowly enough to stop on the block, quickly enough not to stall. */
    private double approach(Move move, double dx, double dz) {
        // On slippery ground, stop pushing while it moves faster than it can shed before the next stop.
        double stop = glide();
        // glide returns only 0 or 1, so a 0 stops pushing altogether and overrides every rule
        // below.
        if (stop < 1.0) return stop;
        // Mid-route it keeps full speed.
        if (step < route.size() - 1) return 1.0;
        // A jump owes its arc to the body's own speed and line.
        if (move.kind() == Move.Kind.JUMP) return 1.0;
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d >= BRAKE_FROM) return 1.0;
        // Near the final centre, ease from full speed down to half at 0.45 blocks and closer.
        double frac = (d - ARRIVED) / 0.45;
        // Only the route's last move, when it is not a JUMP, reaches this point. Example: d=0.675
        // gives frac 0.5 and a speed of 0.75, and any d at or below 0.45 clamps to 0.5.
        return class_3532.method_15350(0.5 + 0.5 * frac, 0.5, 1.0);
    }

    /**
     * 0 when, on slippery ground, it already moves faster than it can shed before the next stop;
     * 1 otherwise.
     */
    private double glide() {
        // In the air, in water or with no route, speed is not rationed.
        if (!method_24828() || method_5799() || route.isEmpty()) return 1;
        // The friction value of the block state at method_23314().
        double f = method_37908().method_8320(method_23314()).method_26204().method_9499();
        if (f <= SLIPPERY) return 1;
        // m is friction times 0.91, used as the share of speed kept each tick. Example: friction
        // 0.98 gives about 0.892.
        double m = f * 0.91;
        double[] stop = nextStop();
        // With no next stop found, speed is not rationed.
        if (stop == null) return 1;
        // carry is the most speed allowed now, built from the pair nextStop returns. Example: m
        // 0.892 with stop [2, 0.03] gives 0.03 + 2 × 0.121 ≈ 0.27.
        double carry = stop[1] + stop[0] * (1 - m) / m;
        return method_18798().method_37267() > carry ? 0 : 1;
    }

    /** Block friction above which it rations its speed. */
    private static final double SLIPPERY = 0.61;

    private static final int GLIDE_LOOK = 8;
    private static final double GLIDE_REACH = 5;
    private static final double SHARP_TURN = 60.0;
    private static final double SOFT_TURN = 25.0;
    private static final double SHARP_SPEED = 0.03;
    private static final double SOFT_SPEED = 0.1;
    private static final int HEAT_EVERY = 4;
    private static final int HEAT_AHEAD = 6;
    private static final int HEAT_REPLAN = 20;

	/*
	 * Walks a mob along a planned route of moves and reacts to enemies met on the way. The route is
	 * held in `route` and read from index `step`. A continuation may be precomputed into `next`, with
	 * `thinking` set while it is being computed. `nextStop` scans a few moves ahead so the walker
	 * brakes before sharp corners and at the end. Every few ticks `угроза` measures the nearest enemy.
	 * Walking near one, it either cuts the route and starts a detour (`объезд`) or replaces the route
	 * with an escape route (`отбег`). `отбег` keeps the rest of the own route in `своя` so the walker
	 * can come back to it.
	 */
	/*
	 * Subclasses supply the enemies through `злыеРядом` and can switch detours off through
	 * `объезжатьЗлых`; by default there are no enemies, so `угроза` does nothing.
	 */
	/**
	 * Set to Double.MAX_VALUE together with `fruitless` = 0 whenever progress tracking starts
	 * over, such as on a new leg, a detour or an escape.
	 */
	private double closest;

	/**
	 * Precomputed continuation; while it is non-empty, `nextStop` does not brake at the end of the
	 * current segment.
	 */
	private Route next = Route.NONE;

	/**
	 * Horizontal distance to the next place to slow down and the speed there,
	 * or null when there is none close ahead.
	 */
	private double[] nextStop() {
		// The look-ahead covers at most 8 moves and 5 blocks of walked distance. Example: standing
		// at x=0.5, the next move ends at x=1.5 and the one after turns north. Then acc=1 and the
		// turn is 90°, so the result is {1.0, 0.03}.
		double px = method_23317(), pz = method_23321();
		double acc = 0; // horizontal distance walked along the route so far
		for (int i = step; i < route.size() && i < step + GLIDE_LOOK; i++) {
			Move m = route.move(i);
			if (m.kind() == Move.Kind.JUMP || m.kind() == Move.Kind.DROP) return null; // jumps and drops end the look-ahead
			class_243 c = class_243.method_24955(m.to());
			acc += Math.sqrt((c.field_1352 - px) * (c.field_1352 - px) + (c.field_1350 - pz) * (c.field_1350 - pz));
			px = c.field_1352; pz = c.field_1350;
			if (acc > GLIDE_REACH) return null; // too far ahead to brake yet
			// At the last move with no continuation queued, the walker should stand still there,
			// so the speed is 0.
			if (i == route.size() - 1) return next.isEmpty() ? new double[]{acc, 0.0} : null; // stop at the end unless more route follows
			double turn = turn(m, route.move(i + 1));
			if (turn >= SHARP_TURN) return new double[]{acc, SHARP_SPEED};       // sharp turn — nearly stop
			if (turn >= SOFT_TURN) return new double[]{acc, SOFT_SPEED};       // gentle turn — slow down a little
		}
		return null; // no corner within reach
	}

	/** The turn angle between two moves, degrees. */
	private static double turn(Move a, Move b) {
		// Only horizontal direction counts; height changes are ignored.
		double ax = a.to().method_10263() - a.from().method_10263(), az = a.to().method_10260() - a.from().method_10260();
		double bx = b.to().method_10263() - b.from().method_10263(), bz = b.to().method_10260() - b.from().method_10260();
		double la = Math.sqrt(ax * ax + az * az), lb = Math.sqrt(bx * bx + bz * bz);
		// A purely vertical move has no horizontal direction, so it is treated as straight on.
		if (la < 1e-6 || lb < 1e-6) return 0;
		double c = (ax * bx + az * bz) / (la * lb);
		// Rounding can push the cosine slightly past ±1, and acos would then give NaN. Example:
		// a=(1,0), b=(1,1) gives c≈0.707, about 45°, a gentle turn.
		return Math.toDegrees(Math.acos(class_3532.method_15350(c, -1.0, 1.0)));
	}

	/** 
	 * The current segment does not reach the goal and nothing is being computed —
	 * start computing its continuation from its end.
	 */
	private void lookAhead() {
		// Nothing to continue when there is no route or it already reaches the goal.
		if (route.isEmpty() || route.reached()) return;
		// Only one continuation is computed at a time, and none while one is already waiting in
		// `next`.
		if (thinking == null && next.isEmpty()) {
			McFriend.LOGGER.info(ярлык() + "Ходок: кусок кончается ({} из {}) — считаю продолжение от {}",
					step, route.size(), route.target(route.size() - 1).method_23854());
			begin(running, "продолжение", false, true);
		}
	}

	/**
	 * Collects what the rest of the route will still change: blocks to break, blocks to place
	 * and cells to keep dry.
	 */
	private void unfinished(Set<class_2338> dig, Set<class_2338> pending, Set<class_2338> completed) {
		if (route == null || route.isEmpty()) return;
		List<class_2338> buf = new ArrayList<>();
		// Placed blocks are collected only when `laying()` has a state; otherwise nothing can be
		// placed.
		boolean lays = body().laying().state() != null; // nothing to place blocks with
		// Only moves not yet walked count.
		for (int i = Math.max(0, step); i < route.size(); i++) {
			Move m = route.move(i);
			// A dry shaft gives its breaks, its wall blocks to place, and its start cell plus the
			// cell above to keep dry.
			if (m.kind() == Move.Kind.DRY_SHAFT) {
				dig.addAll(m.breaks());
				pending.addAll(Moves.shaftWalls(method_37908(), m.from()));
				completed.add(m.from().method_10062());
				completed.add(m.from().method_10084().method_10062());
				continue;
			}
			// One buffer is reused for every move, so it must be cleared first.
			buf.clear();
			Moves.broken(method_37908(), m.from(), m.to(), method_17682(), method_17681(), m.kind(), buf);
			dig.addAll(buf);
			class_2338 p = Moves.placed(m);
			if (p != null && lays) pending.add(p.method_10062());
		}
	}

	/**
	 * End of the route: done fleeing, climbed out to the top, reached the goal,
	 * or the route ran out short of the goal.
	 */
	private void arrived() {
		// Checked first, so the end of an escape route only calms the walker; it never counts as
		// reaching the goal.
		if (fleeing) {
			McFriend.LOGGER.info(ярлык() + "Ходок: отошёл от опасности в {}", method_24515().method_23854());
			calm();
			return;
		}
		if (route.reached()) {
			// Reaching the exit to the top ends only the first leg. Progress tracking is reset and
			// planning starts again toward `goal`.
			if (выходНаверх != null && !наверхПоход) {
				// Reached the exit to the top, not the goal — plan on from up there.
				McFriend.LOGGER.info(ярлык() + "Ходок: выбрался наверх в {} — теперь к цели {}",
						выходНаверх.method_23854(), goal.method_23854());
				выходНаверх = null;
				closest = Double.MAX_VALUE;
				fruitless = 0;
				replan();
				return;
			}
			McFriend.LOGGER.info(ярлык() + "Ходок: дошёл до {}", goal.method_23854());
			stop();
		} else {
			// The segment ended short of the goal, so walking goes on from here.
			carryOn("маршрут кончился, до цели не дошёл");
		}
	}

	// ── Heat ────────────────────────────────────────────────────────────────
	private Heat  heat = Heat.NONE;

	private UUID resumeOwner;

	/**
	 * Ten seconds in game ticks.
	 */
	private static final int HEAT_SAME = 10 * 20;
	private long nowhereAt = -1_000_000;

	private int floodAge = 4;
	
	private static final int БЕРЕГ_БЛОКОВ = 40, БЕРЕГ_КЛЕТОК = 6000;
	private static final double ИЗ_ВОДЫ_ОТ_ЗЛЫХ = 8.0;
	
	protected boolean плывётПоДелу() { return false; }
	
	public boolean fleeing() { return fleeing; }

	/** All enemies around. */
	protected Danger злыеРядом() { return Danger.NONE; }

	// ── Enemies ──────────────────────────────
	
	/** How to deal with enemies: below 3 — ignore them, 3 — only run away, 5 and up — also keep the own route, 6 and up — stricter distances. */
	public static volatile int СПОСОБ_ЗЛЫЕ = 6;
	/**
	 * Alarm radius in mode 6 and up; lower modes use 16 instead.
	 */
	private static final double ТРЕВОГА       = 10.0;
	private static final double ОТБЕГ_БЛИЖЕ   = 10.0;
	private static final double ВПЛОТНУЮ_6    = 6.0;
	/**
	 * In mode 6 and up, a detour is cut at most this many moves ahead of `step`.
	 */
	private static final int ЗАПАС_ХОДОВ = 3;
	/** A detour starts no closer than this to enemies. */
	private static final double РЕЗАТЬ_НЕ_БЛИЖЕ = 14;
	/** Distance to the nearest enemy and the tick it was measured at. */
	private double злойДо = Double.MAX_VALUE;
	/**
	 * Starts far in the past, so `злойБлизко` sees the first measurement as stale.
	 */
	private int злойДоТик = -1_000_000;
	/** Look around for enemies every this many ticks. */
	private static final int УГРОЗА_КАЖДЫЕ  = 5;
	/** A route cell this far from enemies is where a detour rejoins the route. */
	private static final double КРУГ_ВЫХОД     = 20.0;
	/** An enemy closer than this to the next cell — run away instead of detouring. */
	private static final double ВПЛОТНУЮ          = 8.0;
	/**
	 * Escape distance below mode 6; mode 6 and up asks `Escape.find` for 16.
	 */
	private static final int ОТБЕГ_ДО = 22;
	private static final int ОТБЕГ_БЛОКОВ = 26, ОТБЕГ_КЛЕТОК = 2500;
	/**
	 * Minimum ticks between detours. The longer value applies when no rejoin cell exists and the
	 * detour heads for the goal.
	 */
	private static final int ОБЪЕЗД_НЕ_ЧАЩЕ = 10;
	private static final int ОБЪЕЗД_У_ЦЕЛИ_НЕ_ЧАЩЕ = 60;
	private static final int ОТБЕГ_НЕ_ЧАЩЕ = 20;
	
	/**
	 * Only in mode 6 and up, and only with a fresh measurement. Example: measured at tick 100 and
	 * checked at tick 111, the lag of 11 exceeds 10, so the answer is false.
	 */
	private boolean злойБлизко() {
		if (СПОСОБ_ЗЛЫЕ < 6) return false;
		int lag = field_6012 - злойДоТик; // do not use stale data
		return lag <= УГРОЗА_КАЖДЫЕ * 2 && злойДо < 16.0;
	}

	/** The rest of the own route past the enemies, to follow after the detour. */
	private List<Move> объездХвост = List.of();
	private long отбегВ = -1_000_000;
	/**
	 * Set by every detour and escape; cleared when a check finds no enemies.
	 */
	private boolean сменаНаХоду;

	/** Whether that route reaches the goal. */
	private boolean свояДошла;
	
	public int объездов, отбегов;

	// ── Leaping ─────────────────────────────
	private static final double JUMP_VELOCITY = 0.42;
	private static final double STRAIGHT_ON = 0.7;
	private static final double MIN_LEAP = 0.15;
	private static final int MAX_AIR = 40;
	private static final double ALIGN = 0.15;
	private static final double CENTER_PULL = 0.5;
	private static final double CENTER_PACE = 0.2;
	private static final double FOOTHOLD = 0.1;
	private static final double LEAP_MARGIN = 0.9;
	private boolean leftGround;
	private boolean crashed;

	private static final int ВОЗДУХ_ДОЛЯ = 3;
	private static final double ВНИЗ_ЗА_ТИК = 0.19;
	private static final double ВВЕРХ_ЗА_ТИК = 0.15;
	private static final int МАРШРУТ_ВПЕРЁД = 40;
	private static final int ХОД_ТИКОВ = 10;
	private static final int ВОЗДУХ_ЗАПАС = 30;
	private static final int ВОЗДУХ_ПОЛОСА = 20;
	private static final int ВОДА_ДАЛЬ = 64;
	private static final int НЕ_ДОПЛЫТЬ = 1000000;
	private static final int УПЁРСЯ_ТИКОВ = 20;
	private static final int УПЁРСЯ_ЖДАТЬ = 200;
	private static final double ГЛАЗА_ПОД_ДВЕРЬЮ = 1.9;
	private static final int ПУЗЫРЬ_МОКРО = 20;

	/**
	 * Looks for enemies every УГРОЗА_КАЖДЫЕ ticks. Standing — runs away from a close one;
	 * walking — detours around enemies near the route, or runs away when one is right at the next cell.
	 */
	private void угроза() {
		// Skipped in mode below 3, while fleeing, without a goal, while `выбираюсь` is positive,
		// when `field_9236` is set, and on all but every fifth tick.
		if (СПОСОБ_ЗЛЫЕ < 3 || fleeing || goal == null || выбираюсь > 0
				|| method_37908().field_9236 || field_6012 % УГРОЗА_КАЖДЫЕ != 0) return;
		// An escape starts only outside a leap and when `method_24828()` or `method_5799()` holds.
		boolean сЗемли = !leaping && (method_24828() || method_5799());
		
		Danger злые = объезжатьЗлых() ? злыеРядом() : Danger.NONE;
		if (!злые.есть()) { сменаНаХоду = false; return; }
		long сейчас = method_37908().method_8510();
		class_2338 мы = method_24515();
		double доМеня = злые.дальность(мы);
		boolean идёт = !route.isEmpty() && step < route.size();
		злойДо = доМеня;
		злойДоТик = field_6012;

		// Not walking a route — run away right here.
		if (!идёт) {
			// Standing still, the walker runs only if no rejoin is pending, the enemy is inside
			// the alarm radius, and 20 ticks have passed since the last escape.
			if (rejoinAt < 0 && сЗемли && доМеня < (СПОСОБ_ЗЛЫЕ >= 6 ? ТРЕВОГА : 16.0)
					&& сейчас - отбегВ >= ОТБЕГ_НЕ_ЧАЩЕ) отбег(злые, доМеня);
			return;
		}
		if (rejoinAt >= 0) return;

		// First route cell that comes close to the enemies.
		int вход = -1;
		double тревога = СПОСОБ_ЗЛЫЕ >= 6 ? ТРЕВОГА : 16.0;
		for (int i = step; i < route.size(); i++) {
			double д = злые.дальность(route.target(i));
			// A cell counts only if it is at least a block closer to enemies than the walker is
			// now. Example: at 9 blocks away, a cell at 8.5 is skipped and one at 7.9 counts.
			if (д < тревога && д < доМеня - 1) {
				вход = i;
				break;
			}
		}
		// Nothing lies ahead, or a detour is already being computed or walked.
		if (вход < 0 || объездИдёт) return;
		// `&&` binds tighter than `||`. Mode 3 always runs away; other modes run only when the
		// very next cell is closer to an enemy than 6 blocks in mode 6 and up, or 8 blocks below
		// that.
		if (СПОСОБ_ЗЛЫЕ == 3 || вход == step && злые.дальность(route.target(step))
				< (СПОСОБ_ЗЛЫЕ >= 6 ? ВПЛОТНУЮ_6 : ВПЛОТНУЮ)) {
			if (сЗемли && сейчас - отбегВ >= ОТБЕГ_НЕ_ЧАЩЕ) отбег(злые, доМеня);
			return;
		}
		
		// First route cell past the enemies where the detour can rejoin.
		int выход = -1;
		for (int i = вход + 1; i < route.size(); i++) {
			// The rejoin cell is the first one at least 20 blocks from every enemy.
			if (злые.дальность(route.target(i)) >= КРУГ_ВЫХОД) { выход = i; break; }
		}
		if (сейчас - объездВ < (выход < 0 ? ОБЪЕЗД_У_ЦЕЛИ_НЕ_ЧАЩЕ : ОБЪЕЗД_НЕ_ЧАЩЕ)) return;
		объезд(вход, выход, сейчас);
	}

	/** Do we bypass enemies right now. */
	protected boolean объезжатьЗлых() { return true; }
	
	/** Forgets the detour and the own route. */
	private void сменуДорогиСбросить() {
		объездИдёт = false;
		объездХвост = List.of();
		своя = List.of();
		ждуСвою = false;
	}

	/** Cuts the route before the enemies and computes a detour to the rest of it past them, or to the goal. */
	private void объезд(int вход, int выход, long сейчас) {
		// Example in mode 6: step 10 and вход 20 give min(19, 13) = 13. The loop then walks back
		// while cell 13, 12 and so on are within 14 blocks of enemies, stopping at `step`.
		int резать = СПОСОБ_ЗЛЫЕ >= 6 ? Math.max(step, Math.min(вход - 1, step + ЗАПАС_ХОДОВ)) : step;
		if (СПОСОБ_ЗЛЫЕ >= 6) { // start the detour no closer than РЕЗАТЬ_НЕ_БЛИЖЕ to enemies
			Danger злые = злыеРядом();
			while (резать > step && злые.дальность(route.target(резать)) < РЕЗАТЬ_НЕ_БЛИЖЕ) резать--;
		}
		class_2338 от = route.target(резать);
		class_2338 куда = выход < 0 ? null : route.target(выход);
		// The rejoin cell is the detour's target; only the moves after it are kept as the tail.
		объездХвост = выход < 0 ? List.of() : List.copyOf(route.moves().subList(выход + 1, route.size()));
		// Joining the tail reaches the goal only if the cut route did.
		объездДошёлБы = выход >= 0 && route.reached();
		объездДоСвоей = выход >= 0;
		объездИдёт = true;
		объездВ = сейчас;
		сменаНаХоду = true;
		объездов++;
		McFriend.LOGGER.info(ярлык() + "Ходок: злой у дороги (ход {} из {}) — объезд на ходу от {} {}",
				вход + 1, route.size(), от.method_23854(),
				куда == null ? "до цели: за злым своей дороги нет"
				: "до своей дороги в " + куда.method_23854());
		// The old continuation belonged to the uncut route, so it is dropped.
		next = Route.NONE;
		// Keeps moves up to and including the cut point, marked as not reaching the goal.
		route = new Route(List.copyOf(route.moves().subList(0, резать + 1)),
				false, route.visited(), false, route.clipped());
		closest = Double.MAX_VALUE;
		fruitless = 0;
		ближеТик = сейчас;
		// With a rejoin cell the detour is planned from the cut point to it; otherwise it is
		// planned to the goal.
		if (куда != null) begin(running, "объезд", false, true, от, куда);
		else              begin(running, "объезд до цели", false, true);
	}

	/**
	 * Runs away from the enemies along an escape route, keeping the rest of the own route
	 * to come back to afterwards.
	 */
	private void отбег(Danger злые, double доМеня) {
		long сейчас = method_37908().method_8510();
		отбегВ = сейчас;
		// The search runs inside the tick, so its time is reported to `TickMeter`.
		long начал = System.nanoTime();
		Route т = Escape.find(method_37908(), method_24515(), body(), злые,
				СПОСОБ_ЗЛЫЕ >= 6 ? 16 : ОТБЕГ_ДО, ОТБЕГ_БЛОКОВ, ОТБЕГ_КЛЕТОК);
		double мс = (System.nanoTime() - начал) / 1e6;
		TickMeter.searched(мс);
		if (т.moves().isEmpty()) {
			McFriend.LOGGER.info(ярлык() + "Ходок: злой в {} бл, а отбежать некуда",
					String.format(Locale.ROOT, "%.0f", доМеня));
			return;
		}
		boolean идёт = !route.isEmpty() && step < route.size();
		// The route to the goal is still being computed — let it finish and return to it.
		boolean считается = СПОСОБ_ЗЛЫЕ >= 5 && !идёт && thinking != null && rejoinAt < 0 && !объездИдёт;
		if (СПОСОБ_ЗЛЫЕ >= 5 && !считается) {
			// Keep the own route to come back to.
			if (объездИдёт) {
				// During a detour, the own route is the tail saved past the enemies.
				своя = объездХвост;
				свояДошла = объездДошёлБы;
			} else if (идёт) {
				// The unwalked moves after the current one, plus any queued continuation. Whether
				// it reaches the goal is taken from its last piece.
				List<Move> остаток = new ArrayList<>(route.moves()
						.subList(Math.min(step + 1, route.size()), route.size()));
				boolean дошла = route.reached();
				if (!next.isEmpty()) {
					остаток.addAll(next.moves());
					дошла = next.reached();
				}
				своя = List.copyOf(остаток);
				свояДошла = дошла;
			}
		} else if (СПОСОБ_ЗЛЫЕ < 5) своя = List.of();
		// Any computation not being waited for is abandoned; the escape route replaces everything.
		if (!считается && thinking != null) {
			thinking.drop();
			thinking = null;
		}
		ждуСвою = считается;
		rejoinAt = -1;
		stopDigging();
		объездИдёт = false;
		объездХвост = List.of();
		сменаНаХоду = true;
		отбегов++;
		route = new Route(т.moves(), false, т.visited(), false, 0);
		next = Route.NONE;
		// All path-following state restarts for the escape route.
		ждуЗапасС = -1;
		step = 0;
		stuck = 0;
		traced = 0;
		closest = Double.MAX_VALUE;
		fruitless = 0;
		ближеТик = сейчас;
		running = true;
		applyDefaultSpeed();
		McFriend.LOGGER.info(ярлык() + "Ходок: злой в {} бл — отбегаю в {} ({} ходов; отбег сосчитан за {} мс в тике, клеток {}), {}",
				String.format(Locale.ROOT, "%.0f", доМеня),
				route.target(route.size() - 1).method_23854(), route.size(),
				String.format(Locale.ROOT, "%.1f", мс), т.visited(),
				считается ? "дорога к цели считается дальше — вернусь на неё"
				: !своя.isEmpty() ? "потом на свою дорогу"
				: "дорогу к цели считаю оттуда");
		// The pending computation will supply the route to the goal.
		if (считается) return;
		// Go back to the own route if possible, otherwise plan to the goal from the escape point.
		if (!своя.isEmpty() && вернуться()) return;
		begin(true, "от злого", false, true);
	}

    /*
     * Runs a mob that walks planned routes and keeps itself out of fire, lava and water. Each instinct
     * call refreshes the heat map every fourth call and ends a finished flight through calm, which
     * sends the walker back to the goal saved in resumeGoal. Otherwise it picks a flight from a
     * campfire, nearby fire, water or spreading flood, or replans around fire on the next steps. Every
     * flee overload ends in flee(Route, String), which saves the goal and installs the escape route.
     * вернуться swerves back onto the walker's own road, and crash logs why a leap hit something.
     */
    /*
     * instinct, the flee overloads, calm and вернуться all rewrite the same goal, route, step, next
     * and thinking fields, so a change to one of these paths must leave the others consistent.
     */
    /**
     * flee sets this to true together with the new route.
     */
    private boolean running;

    /**
     * crash adds one to its врезался counter on every call.
     */
    private final LeapTally счёт = new LeapTally();

    /**
     * Saved with goal into resumeGoal and resumeOwner when a flight starts, so calm can look the
     * player up again afterwards.
     */
    private UUID orderedBy;

    /**
     * Starts at 4, so the first instinct call increments it to 5 and recomputes heat at once
     * instead of waiting four calls.
     */
    private int heatAge = 4;
    /**
     * Filled only when both goal and orderedBy were set as a flight starts; calm reads both fields
     * and then empties them.
     */
    private class_2338 resumeGoal;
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
    /**
     * refreshFlood renews it at most every fourth call; floodAge starts at 4 for the same reason
     * as heatAge.
     */
    private Flood flood  = Flood.NONE;
    /** Раньше этого тика берег заново не ищем. */
    private long берегИскатьВ;

    /**
     * Holds the value свояДошла had at the moment of the swerve.
     */
    private boolean объездДошёлБы;
    /**
     * Tick of the last swerve onto the walker's own road.
     */
    private long объездВ = -1_000_000L;
    /**
     * The walker's own road as a list of moves. вернуться picks a join point from it and empties
     * it when every move lies near enemies.
     */
    private List<Move> своя = List.of();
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
                    && method_37908().method_8510() - heatReplanAt >= HEAT_REPLAN) {
                // Only the next six route steps, counted from step, are examined.
                class_2338 hot = aheadHot();
                // Тот же очаг, что только что обходили, — обхода нет, идём как шли.
                if (hot != null && heatReplanCell != null
                        && hot.method_10262(heatReplanCell) <= 4.0
                        && method_37908().method_8510() - heatReplanAt < HEAT_SAME) {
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
        int last = Math.min(route.size(), step + HEAT_AHEAD);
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

            Route берег = Escape.find(снимок, method_24515(), body(), wet, 1, БЕРЕГ_БЛОКОВ, БЕРЕГ_КЛЕТОК, нельзя);
            // Берега вдали от злых нет — берём любой.
            if (берег.moves().isEmpty() && evil.есть()) {
                берег = Escape.find(снимок, method_24515(), body(), plainWet, 1, БЕРЕГ_БЛОКОВ, БЕРЕГ_КЛЕТОК, нельзя);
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
        return (nx / len) * ux + (nz / len) * uz < STRAIGHT_ON;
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
    /*
     * The walker body: follows a {@link Route} move by move, leaps across gaps and, under water,
     * looks after its own breath.
     */
    /** Last tick ({@code field_6012}) on which the legs drove the body. */
    private int ногиВелиТик = Integer.MIN_VALUE;

    /** The last leap that missed its landing. */
    private Move missed;

    /** During a leap: whether one is under way, ticks airborne, whether it left the ground, whether it crashed. */
    private boolean leaping;
    /** Horizontal speed with which it launched — held in the air. */
    private double launchSpeed;
    /** Whether to slow down in the air before the landing. */
    private boolean braking;
    /** Air pocket where it catches breath; it holds only while a door stands there. */
    private class_2338 пузырь;
    /** Ticks with the head in water while inside the air pocket. */
    private int пузырьМокро;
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
        if (++stuck > STUCK_TICKS) { // cannot jump out of the water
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
            boolean runTakesIt = h <= flightTicks * runPossible * LEAP_MARGIN;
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
                method_18800(h < 1e-4 ? 0 : dx / h * speed, dropping ? method_18798().field_1351 : JUMP_VELOCITY,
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
        } else if (airTicks > MAX_AIR) {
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
            int поПути = ходов < 0 ? НЕ_ДОПЛЫТЬ : ходов * 10 + 30;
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
        int вниз = дно < 0 ? НЕ_ДОПЛЫТЬ : воздухаНа(дно, ВНИЗ_ЗА_ТИК);
        int вверх = поверхность < 0 ? НЕ_ДОПЛЫТЬ : воздухаНа(поверхность, ВВЕРХ_ЗА_ТИК);
        // A dive already under way gets 30 extra air so it is not abandoned halfway.
        boolean можноВниз = вниз < НЕ_ДОПЛЫТЬ && вниз <= воздух + (ныряю ? 30 : 0);
        boolean можноВверх = вверх <= воздух;
        // When the route goes deeper, the bottom is preferred if it is reachable, or if neither
        // side is reachable and the bottom is no costlier. Otherwise the bottom is chosen only
        // when cheaper and either reachable or the surface is not.
        boolean кДну = маршрутГлубже(at)
                ? можноВниз || !можноВверх && вниз < НЕ_ДОПЛЫТЬ && вниз <= вверх
                : вниз < вверх && (можноВниз || !можноВверх);
        int надо = кДну ? вниз : вверх;
        // Action starts while diving, when air is low, or once air is within 20 of the chosen
        // cost.
        boolean пора = ныряю || мало || надо < НЕ_ДОПЛЫТЬ && воздух <= надо + 20;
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
        return (int) Math.ceil(блоков / заТик) + ВОЗДУХ_ЗАПАС;
    }

    /** Moves until the next breathing spot on the route (at most 40 ahead), or -1 if none. */
    private int ходовДоПередышки() {
        // Scans at most 40 moves. The count includes the breathing move itself, so a spot at the
        // current step gives 1.
        int last = Math.min(route.size(), step + МАРШРУТ_ВПЕРЁД);
        for (int i = step; i < last; i++) {
            if (передышка(route.move(i))) return i - step + 1;
        }
        return -1;
    }

    /*
     * Steers a walker along a precomputed Route of Moves underwater. It judges whether the route ahead
     * goes deeper before a breathing spot, and when air runs low it places an open two-block door it
     * calls a bubble, then holds still and centred inside it. Door placement tries each horizontal
     * facing: the first pass requires the door's panel to miss both the body and the exit lanes toward
     * the next steps, the second only the body. Placed doors go into a bounded deque, so later only
     * its own doors are turned when a panel blocks the way. dryShaft is a step counter that holds
     * water back with a door, lines the shaft with dirt, removes the door and checks the cells stayed
     * dry; other helpers measure floor depth and surface height, detect stalled surfacing, and send
     * the route to nearby players.
     */
    /** Сколько тиков прошло с последнего отчёта о маршруте. */
    private int sinceReport;
    /** Время и число клеток последнего поиска — уходят в отчёт. */
    private float searchMillis;

    /**
     * Cleared when a bubble door is placed in пузырьТут.
     */
    private boolean ныряю;
    /**
     * Cleared when упёрсяВверх decides the way up is closed.
     */
    private boolean доПолного;
    /** Высота, с которой он последний раз поднимался, всплывая. */
    private double всплылY;
    /** Сколько тиков он всплывает, не поднимаясь выше. */
    private int всплылТиков;

    /** Уходит ли маршрут в ближайших 40 шагах (до первой передышки) ниже {@code at};
     *  без маршрута — ниже ли цель.
     */
    private boolean маршрутГлубже(class_2338 at) {
        // With no route, or with every move already taken, only the goal's height can say whether
        // the walk goes deeper.
        if (route.isEmpty() || step >= route.size())
            return goal != null && goal.method_10264() < at.method_10264();
        // Caps the scan at 40 moves. For example, with step 5 and 100 moves it looks at indices 5
        // to 44, and with 20 moves it looks at indices 5 to 19.
        var to = Math.min(route.size(), step + МАРШРУТ_ВПЕРЁД);
        цикл: for (var i = step; i < to; i++) {
            var move = route.move(i);
            if (move.to().method_10264() < at.method_10264())
                return true;
            // A deeper move after the first breathing spot doesn't count, because air can be
            // restored there first.
            if (передышка(move)) break цикл;
        }
        return false;
    }

    /** Можно ли на этом шаге перевести дух: шаг с работой, место под дверь
     *  или сухая свободная клетка для головы.
     */
    private boolean передышка(Move move) {
        var level = method_37908();
        var head = move.to().method_10084();
        return switch (move.kind()) {
            // Moves that do work always count as a pause, whatever the water around them.
            case DIG, BRIDGE, PILLAR, DRY_SHAFT, DOOR -> true;
            // Otherwise the target cell counts if a door could be placed there, or if the cell
            // above it has no fluid and an empty collision shape.
            default -> дверьСтанет(move.to())
                || level.method_8316(head).method_15769()
                    && level.method_8320(head).method_26220(level, head).method_1110();
        };
    }

    private boolean пузырьТут(class_2338 at, int воздух) {
        // Only when the head is more than 1.9 above the cell's base is the walker high enough. It
        // then clamps vertical velocity to zero or below so it stops rising, and reports the cell
        // as handled.
        if (method_23320() > at.method_10264() + ГЛАЗА_ПОД_ДВЕРЬЮ) {
            // Голова уже над клеткой — держимся в середине и не всплываем дальше.
            кСередине();
            var v = method_18798();
            method_18800(v.field_1352, Math.min(v.field_1351, 0.0), v.field_1350);
            method_6093();
            return true;
        }
        if (дверь(at)) {
            McFriend.LOGGER.info(ярлык() + "Ходок: воздуха {} из {} — дверь-пузырь в {}",
                воздух, method_5748(), at.method_23854());
            // Placing the bubble ends the dive and records the door cell, so later code knows
            // where the air is.
            ныряю = false;
            пузырь = at;
            держаться();
            return true;
        }
        // Дверь не встала — пока держимся середины клетки.
        кСередине();
        // Returns true on every path, so the caller treats this cell as handled even when the door
        // failed and the walker is only centring.
        return true;
    }

    /** Всплывает больше 20 тиков и не поднимается выше — значит, наверх тут не выплыть. */
    private boolean упёрсяВверх() {
        // Leaving water, or rising more than 0.3 above the recorded height, resets the baseline
        // and the counter. Only 21 or more consecutive calls without rising trip the check.
        if (!method_5777(class_3486.field_15517) || method_23318() > всплылY + 0.3) {
            всплылY = method_23318();
            всплылТиков = 0;
            return false;
        }
        if (++всплылТиков <= 20) return false;
        McFriend.LOGGER.info(ярлык() + "Ходок: всплываю, а выше не поднимаюсь ({}, воздуха {}) — "
            + "наверх тут не выплыть, ищу дно", method_24515().method_23854(), method_5669());
        // Closes the way up for 200 world ticks from now. doПолного is cleared and the counter is
        // reset, so the next trip needs another full 21 stalled calls.
        вверхЗакрыто = method_37908().method_8510() + УПЁРСЯ_ЖДАТЬ;
        доПолного = false;
        всплылТиков = 0;
        return true;
    }

    /** Сколько клеток вниз от {@code at} до места, где встанет дверь;
     *  {@code -1}, если раньше упрёмся в сухую твёрдую клетку или дна нет в 64 клетках.
     */
    private int доДна(class_2338 at) {
        var level = method_37908();
        // Checks the cell itself and up to 64 below it, 65 cells in all. A dry, non-replaceable
        // cell stops the search before any door spot below it.
        for (var d = 0; d <= ВОДА_ДАЛЬ; d++) {
            var cell = at.method_10087(d);
            if (дверьСтанет(cell)) return d;
            if (level.method_8316(cell).method_15769() && !level.method_8320(cell).method_45474())
                return -1;
        }
        return -1;
    }

    /** Сколько клеток воды над {@code at} до первой сухой клетки; {@code -1},
     *  если та клетка не пустая или сухой нет в 64 клетках.
     */
    private int доПоверхности(class_2338 at) {
        var level = method_37908();
        // Looks at cells 1 to 64 above at. n counts the water cells passed, so a dry cell directly
        // above gives 0.
        for (var n = 0; n < ВОДА_ДАЛЬ; n++) {
            var cell = at.method_10086(1 + n);
            if (level.method_8316(cell).method_15769())
                return level.method_8320(cell).method_26220(level, cell).method_1110() ? n : -1;
        }
        return -1;
    }

    /** Останавливает ходьбу и понемногу тянет его к середине текущей клетки. */
    private void кСередине() {
        var at = method_24515();
        method_5942().method_6340();
        // Aims the move control at its own current position, so the walk has no target and only
        // the velocity nudge below moves it.
        method_5962().method_6239(method_23317(), method_23318(), method_23321(), 1.0);
        var v = method_18798();
        // Horizontal speed is half the offset from the cell centre, limited to ±0.1. At x 10.9 in
        // cell 10 that gives (10.5 − 10.9) × 0.5 = −0.2, clamped to −0.1. Vertical velocity is
        // left as is.
        method_18800(
            class_3532.method_15350((at.method_10263() + 0.5 - method_23317()) * 0.5, -0.1, 0.1),
            v.field_1351,
            class_3532.method_15350((at.method_10260() + 0.5 - method_23321()) * 0.5, -0.1, 0.1));
    }

    private void наверх() {
        кСередине();
        method_5993().method_6233();
    }

    private void наПлаву() {
        // Acts only while in water with the fluid level above the method_29241 threshold.
        if (method_5799() && method_5861(class_3486.field_15517) > method_29241())
            method_5993().method_6233();
    }

    /** Стоит на месте: без ходьбы, без сдвига по горизонтали и без подъёма. */
    private void держаться() {
        method_5942().method_6340();
        method_5962().method_6239(method_23317(), method_23318(), method_23321(), 1.0);
        var v = method_18798();
        // Horizontal velocity is zeroed and any upward velocity dropped, while downward velocity
        // is kept.
        method_18800(0.0, Math.min(v.field_1351, 0.0), 0.0);
    }

    /** Встанет ли в {@code at} дверь: снизу прочная опора, а обе клетки двери
     *  заменяемы или залиты.
     */
    private boolean дверьСтанет(class_2338 at) {
        var level = method_37908();
        var below = at.method_10074();
        // The block below must give full support on the face passed in. Each door cell must be
        // replaceable or hold fluid, so flooded cells are accepted.
        return level.method_8320(below).method_26206(level, below, class_2350.field_11036)
            && (level.method_8320(at).method_45474() || !level.method_8316(at).method_15769())
            && (level.method_8320(at.method_10084()).method_45474()
                || !level.method_8316(at.method_10084()).method_15769());
    }

    /** Ставит в {@code at} открытую дверь-пузырь. Сторону выбирает так, чтобы створка
     *  не задела тело, а сперва — и полосу выхода по маршруту.
     */
    private boolean дверь(class_2338 at) {
        var level = method_37908();
        var выход = выходИзКлетки(at);
        // Pass 1 also keeps the panel out of the exit lanes. Pass 0 relaxes that, so a door that
        // only clears the body is used as a fallback.
        for (var строго = 1; строго >= 0; строго--) {
            for (var side : class_2350.class_2353.field_11062) {
                var низ = class_2246.field_10149.method_9564()
                    .method_11657(class_2323.field_10938, side)
                    .method_11657(class_2323.field_10945, true)
                    .method_11657(class_2323.field_10946, class_2756.field_12607);
                // The body box is shrunk by 0.01 so that merely touching the panel's face doesn't
                // count as a hit.
                if (створкаЗадевает(низ, at, List.of(method_5829().method_1011(0.01)))) continue;
                if (строго == 1 && створкаЗадевает(низ, at, выход)) continue;
                // The lower half is set first, then the upper half with the same facing and the
                // opposite half value. Both calls use flag 3.
                level.method_8652(at, низ, 3);
                level.method_8652(at.method_10084(),
                    низ.method_11657(class_2323.field_10946, class_2756.field_12609), 3);
                // Помним не больше 16 своих дверей.
                своиДвери.addLast(at.method_10062());
                // Drops the oldest entries, so the deque keeps only the 16 most recent doors.
                while (своиДвери.size() > 16) {
                    своиДвери.removeFirst();
                }
                method_6104(class_1268.field_5808);
                level.method_8396(null, at, низ.method_26231().method_10598(), class_3419.field_15245, 1.0f, 1.0f);
                return true;
            }
        }
        return false;
    }

    /** Полосы, по которым он выйдет из {@code at}: направление берётся из ближайших
     *  шагов маршрута, а если они не сдвигают по горизонтали — из цели.
     */
    private List<class_238> выходИзКлетки(class_2338 at) {
        var dx = 0;
        var dz = 0;
        // Stops at the first of up to four upcoming moves whose target differs horizontally from
        // at. The loop condition ends once dx or dz is non-zero.
        for (var i = step; i < Math.min(route.size(), step + 4) && dx == 0 && dz == 0; i++) {
            var to = route.move(i).to();
            dx = Integer.signum(to.method_10263() - at.method_10263());
            dz = Integer.signum(to.method_10260() - at.method_10260());
        }
        // Falls back to the goal when the next moves are purely vertical or the route is empty.
        // With no goal either, both stay 0 and no lanes are built.
        if (dx == 0 && dz == 0 && goal != null) {
            dx = Integer.signum(goal.method_10263() - at.method_10263());
            dz = Integer.signum(goal.method_10260() - at.method_10260());
        }
        return полосыВыхода(at, dx, dz);
    }

    /** Коробки шириной с тело от середины клетки {@code at} до её края в сторону {@code dx}/{@code dz}. */
    private List<class_238> полосыВыхода(class_2338 at, int dx, int dz) {
        var зоны = new ArrayList<class_238>();
        double x = at.method_10263();
        double y = at.method_10264();
        double z = at.method_10260();
        // Half of the method_17681 value. If that value is 0.6, пол is 0.3.
        var пол = method_17681() / 2.0;
        if (dx != 0) {
            // For dx = +1, x = 10 and пол 0.3, the lane spans x 10.7 to 11.0, z+0.2 to z+0.8, and
            // two blocks of height. For dx = −1 it spans x 10.0 to 10.3 instead.
            зоны.add(new class_238(dx < 0 ? x : x + 1.0 - пол, y, z + 0.5 - пол,
                dx < 0 ? x + пол : x + 1.0, y + 2.0, z + 0.5 + пол));
        }
        // A diagonal direction yields two lanes, one per axis.
        if (dz != 0) {
            зоны.add(new class_238(x + 0.5 - пол, y, dz < 0 ? z : z + 1.0 - пол,
                x + 0.5 + пол, y + 2.0, dz < 0 ? z + пол : z + 1.0));
        }
        return зоны;
    }

    /** Двери, которые он поставил сам, не больше 16. */
    private final ArrayDeque<class_2338> своиДвери = new ArrayDeque<>();
    /** Текущая сухая шахта и шаг в ней: 0 — ставит дверь, 1 — обкладывает стенки землёй,
     *  2 — проверяет, сухо ли, 3 — готово.
     */
    private class_2338 шахтаГде;
    /**
     * Step 3 also makes later calls for the same cell fall through every branch and return false
     * right away.
     */
    private int шахтаШаг;
    /**
     * Counts calls since the last dirt block and is compared with Settings layPause.
     */
    private int шахтаПауза;

    /** Задевает ли створка двери {@code низ} в {@code at} (низ или верх) хоть одну из коробок. */
    private boolean створкаЗадевает(class_2680 низ, class_2338 at, List<class_238> коробки) {
        // The door's shape is local to the block, so it is moved to world coordinates. Each box is
        // tested again one block up to cover the upper half, which shares the lower half's facing.
        for (var створка : низ.method_26220(method_37908(), at)
                .method_1096(at.method_10263(), at.method_10264(), at.method_10260()).method_1090()) {
            var верх = створка.method_989(0, 1, 0);
            for (var к : коробки)
                if (створка.method_994(к) || верх.method_994(к)) return true;
        }
        return false;
    }

    /** Если он стоит в своей двери и её створка мешает следующему шагу — поворачивает дверь. */
    private void створкуСДороги(Move move) {
        var level = method_37908();
        var at = method_24515();
        var тут = level.method_8320(at);
        if (!тут.method_27852(class_2246.field_10149)) return;
        // If it stands in the upper half, the lower half is one block down. Facing is read and
        // written only through the lower half.
        var низГде = тут.method_11654(class_2323.field_10946) == class_2756.field_12609
            ? at.method_10074() : at;
        var низ = level.method_8320(низГде);
        // Only doors recorded in своиДвери are ever turned.
        if (!низ.method_27852(class_2246.field_10149) || !своиДвери.contains(низГде)) return;
        var dx = Integer.signum(move.to().method_10263() - at.method_10263());
        var dz = Integer.signum(move.to().method_10260() - at.method_10260());
        // A purely vertical move needs no exit lane, so the door is left alone.
        if (dx == 0 && dz == 0) return;
        var выход = полосыВыхода(низГде, dx, dz);
        if (!створкаЗадевает(низ, низГде, выход)) return;
        var тело = List.of(method_5829().method_1011(0.01));
        // Uses the first facing that clears both the exit lane and the body. If none fits, the
        // door stays as it was.
        for (var side : class_2350.class_2353.field_11062) {
            var другой = низ.method_11657(class_2323.field_10938, side);
            if (створкаЗадевает(другой, низГде, выход)
                    || створкаЗадевает(другой, низГде, тело)) continue;
            level.method_8652(низГде, другой, 3);
            level.method_8652(низГде.method_10084(),
                другой.method_11657(class_2323.field_10946, class_2756.field_12609), 3);
            McFriend.LOGGER.info(ярлык() + "Ходок: створка двери в {} на дороге ({} {}) — повернул дверь",
                низГде.method_23854(), move.kind(), move.to().method_23854());
            return;
        }
    }

    /** Сухая шахта: ставит в клетку дверь-пузырь, обкладывает стенки землёй, убирает дверь
     *  и проверяет, что стало сухо. {@code false} — шахта готова, можно копать дно.
     */
    private boolean dryShaft(Move move) {
        var at = move.from();
        var level = method_37908();
        // A new shaft cell restarts the sequence from step 0 with a zero pause.
        if (!at.equals(шахтаГде)) {
            шахтаГде = at;
            шахтаШаг = 0;
            шахтаПауза = 0;
        }
        if (шахтаШаг == 0) {
            // Уже сухо — сразу к дну.
            if (level.method_8320(at).method_26215()
                    && level.method_8320(at.method_10084()).method_26215()) {
                шахтаШаг = 3;
                return false;
            }
            var середина = class_243.method_24955(at);
            if (!дверьСтанет(at)) {
                McFriend.LOGGER.info(ярлык() + "Ходок: сухая шахта в {} — двери не на что встать, пересчитываю",
                    at.method_23854());
                carryOn("сухая шахта: двери не на что встать");
                return true;
            }
            if (!дверь(at)) {
                // Дверь не встала — подходим к середине клетки.
                method_5962().method_6239(середина.field_1352, method_23318(), середина.field_1350, 0.5);
                return true;
            }
            McFriend.LOGGER.info(ярлык() + "Ходок: сухая шахта в {} — дверь-пузырь, обкладываю землёй",
                at.method_23854());
            шахтаШаг = 1;
            шахтаПауза = 0;
            держаться();
            return true;
        }
        if (шахтаШаг == 1) {
            держаться();
            // Lays one wall block per layPause calls and holds still while waiting.
            if (++шахтаПауза < Settings.get().layPause()) return true;
            шахтаПауза = 0;
            var стенки = Moves.shaftWalls(level, at);
            if (!стенки.isEmpty()) {
                // Places dirt on the first wall that Moves.shaftWalls reports. Each call
                // recomputes the list, so the list emptying is what ends this step.
                var стенка = стенки.get(0);
                var земля = class_2246.field_10566.method_9564();
                level.method_8652(стенка, земля, 3);
                method_6104(class_1268.field_5808);
                level.method_8396(null, стенка, земля.method_26231().method_10598(),
                    class_3419.field_15245, 1.0f, 0.8f);
                // If глядетьГлазами reports false, the look control is pointed at the block's
                // centre instead.
                if (!глядетьГлазами(class_243.method_24953(стенка), true)) {
                    method_5988().method_19615(class_243.method_24953(стенка));
                }
                return true;
            }
            // Стенки заложены — убираем дверь.
            level.method_8650(at, false);
            if (level.method_8320(at.method_10084()).method_26204() instanceof class_2323)
                level.method_8650(at.method_10084(), false);
            шахтаШаг = 2;
            return true;
        }
        if (шахтаШаг == 2) {
            // Fluid in either cell after the door is gone means the walls leak, so the whole
            // sequence restarts from placing a door.
            if (!level.method_8316(at).method_15769() || !level.method_8316(at.method_10084()).method_15769()) {
                McFriend.LOGGER.info(ярлык() + "Ходок: сухая шахта в {} — натекло, ещё раз",
                    at.method_23854());
                шахтаШаг = 0;
                return true;
            }
            McFriend.LOGGER.info(ярлык() + "Ходок: сухая шахта в {} — сухо, копаю дно", at.method_23854());
            шахтаШаг = 3;
        }
        return false;
    }

    /** Раз в 10 тиков шлёт маршрут игрокам ближе 64 блоков. */
    private void report() {
        // The counter goes up on every call, but a report is sent only once it reaches 10 and the
        // level is a server level.
        if (++sinceReport < 10) return;
        if (!(method_37908() instanceof class_3218 server)) return;
        sinceReport = 0;
        var report = new RouteReport(
            method_5628(), route.positions(),
            kinds(route), step, goal, 0, searchMillis, searchCells);
        for (var player : server.method_18456()) {
            // Compares squared distance, so players closer than 64 blocks, below 4096, receive it.
            if (player.method_5858(this) < 64 * 64)
                ServerPlayNetworking.send(player, report);
        }
    }

    private static List<Integer> kinds(Route route) {
        var out = new ArrayList<Integer>(route.size());
        // Move kinds are sent by ordinal, so the receiver must list the kinds in the same order.
        for (var move : route.moves()) out.add(move.kind().ordinal());
        return out;
    }
}
