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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.move.Breaking;
import net.jalvetra.friend.move.Move;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.move.Thinker;
import net.jalvetra.friend.move.Tools;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_4048;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * A worker that follows a {@link Route} of fixed moves through its {@link Steering} and {@link Hop}.
 */
public class WalkerEntity extends class_1314 {

    /**
     * -1 means no value; stop puts it back to -1.
     */
    private int rejoinAt = -1;
    /**
     * Non-null exactly while a path search runs, which ищетДорогу reports; stop drops it and sets
     * it to null.
     */
    private Thinker thinking;
    private Route next = Route.NONE;

    /** The player who gave the current goal, or {@code null}. */
    private java.util.UUID orderedBy;

    /**
     * -1 means no value, and stop resets it.
     */
    private int ждуЗапасС = -1;

    private String ярлык = "";
    private int выбираюсь;
    private boolean laying;
    private boolean fleeing;
    private boolean leaping;
    private int airTicks;
    private static final double SPEED_FACTOR = 2.158;
    public static final double SPRINT_FACTOR = 1.3;
    public static final double RUN_SPEED = 0.3606;
    public static final double DEFAULT_SPEED = 0.27738461538461534;
    public static final double WALK_SPEED = 0.3163;
    private boolean running;
    private static final double ARRIVED = 0.45;
    private static final int STUCK_TICKS = 40;
    private static final double BRAKE_FROM = 0.9;
    private static final double MIN_APPROACH = 0.5;
    private static final double ASCEND_REACH = 1.4;
    private static final double STILL_BELOW = 0.3;
    private static final int SEARCH_COOLDOWN = 10;
    private static final int MAX_FRUITLESS = 3;
    private static final int MAX_FRUITLESS_AIMED = 12;
    private class_2338 goal;
    private class_2338 выходНаверх;
    private boolean выходИщу;
    private boolean наверхПоход;
    private boolean наверхЗаказ;
    private boolean выходаНет;

    /** {@code 1 / (2.158 * speed²)} ticks per block; practically endless at zero speed. */
    public static double ticksPerBlock(double attribute) {
        // For example, WALK_SPEED 0.3163 gives 1 / (2.158 × 0.10005) ≈ 4.63 ticks per block, and
        // RUN_SPEED 0.3606 gives about 3.56. Anything under 1e-6 returns Double.MAX_VALUE instead
        // of dividing by a near-zero square.
        return attribute < 1e-6 ? Double.MAX_VALUE : 1.0 / (2.158 * attribute * attribute);
    }

    private Route route = Route.NONE;
    private int step;
    private int stuck;
    private class_2338 opened;
    private boolean закрыватьЗаСобой;
    private boolean дверьДела;
    private class_2338 toPress;
    private int turning;
    private static final int TURN_TICKS = 6;
    private double closest;
    private int fruitless;
    private int sinceSearch;
    private static final double SUNK = 0.3;
    private static final float TILT_EASE = 0.25F;
    public static boolean tracing;
    private int traced;
    private class_2338 digging;
    private double digProgress;
    private int sinceSwing;

    public void закрыватьЗаСобой(boolean надо) { закрыватьЗаСобой = надо; }

    /**
     * Its being non-empty is one of the two conditions that make копаетСейчас report true.
     */
    private final List<class_2338> breaking = new ArrayList<>(4);
    private int sinceReport;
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

    /**
     * Chosen while the object is constructed, so every BoryaEntity gets a BoryaBag and every other
     * walker a plain 27-slot container.
     */
    private final class_1277 bag = this instanceof BoryaEntity ? new BoryaBag() : new class_1277(27);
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

    private Mode mode = Mode.FULL;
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

    private int ногиВелиТик = Integer.MIN_VALUE;

    protected void дорогиНет(class_2338 куда) {}

    public static final class LeapTally {
        public int прыжков, сходов, промахов, врезался, завис;
        public final Map<String, Integer> пересчётов = new TreeMap<>();
    }

    private final LeapTally счёт = new LeapTally();

    public LeapTally счёт() { return счёт; }

    /**
     * True while blocks are queued for breaking, or if копаетДелом was called this tick or the
     * last. The initial -100 keeps it false at spawn.
     */
    public boolean копаетСейчас() { return !breaking.isEmpty() || field_6012 - копалДеломВ <= 1; }

    private int копалДеломВ = -100;
    private static final double RUN_FROM = 10.0;
    private static final double DETOUR_LIMIT = 2.0;
    private long ближеТик;
    private boolean обычныйПусто;
    /**
     * 3600.
     */
    protected static final long ДОЛГО_НЕ_БЛИЖЕ = 60 * 60;
    private boolean обычныйИсчерпан;
    private boolean стартОтНог;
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
        // A BoryaBag is used this way unless its owner is a BoryaEntity whose ordered() is true.
        // Such a bag is topped up through дополнитьБлоки first.
        if (bag instanceof BoryaBag мешок
                && (!(this instanceof BoryaEntity боря) || !боря.ordered())) {
            мешок.дополнитьБлоки();
            // Only the slots in BoryaBag.БЛОКИ are searched. If none holds a usable block, the
            // empty stack is returned and the other bag slots are never tried.
            for (int slot : BoryaBag.БЛОКИ) {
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

}
