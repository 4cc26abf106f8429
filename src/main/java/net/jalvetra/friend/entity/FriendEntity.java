/*
 * A companion mob that wanders, scans around itself every few ticks, keeps a queue of ore
 * positions it has seen, and mines them while it holds a pickaxe, storing picked-up items in a
 * 27-slot bag saved with the entity. Its per-tick method ties the parts together: it relays
 * replies from Mind, calls Eyes.look on look passes, refreshes the ore queue through
 * pickMiningTarget and asks once about each block type it has not met before. MineGoal reads the
 * chosen ore through getMiningTarget and answers through forgetMiningTarget or onMined, which move
 * positions between the spotted and shelved sets. Debug helpers log long standstills, log its view
 * of visible ores and send path reports to nearby players.
 */
package net.jalvetra.friend.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.PathReport;
import net.jalvetra.friend.mind.Mind;
import net.jalvetra.friend.mind.Prompt;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.perception.Descriptions;
import net.jalvetra.friend.perception.Eyes;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_11;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1277;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1314;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1374;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_4135;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7923;

/**
 * Спутник: бродит, замечает руды, копает их киркой и складывает добычу в сумку.
 */
public class FriendEntity extends class_1314 {

    /**
     * Number of method_5958 calls between look passes; a requestLook call forces the next call to
     * look regardless.
     */
    private static final int LOOK_INTERVAL = 5;

    /** Блоки, о которых она уже спрашивала: повторно не спрашивает. */
    private final Set<class_2248> known = new HashSet<>();
    /**
     * Turns a noticed block into a question and later hands back the reply through take; no new
     * question is asked while it reports isThinking.
     */
    private final Mind mind = new Mind();
    private int sinceLastLook = 0;
    /**
     * Flipped by a right-click with a non-pickaxe; while true, the search goal and the wander goal
     * refuse to start.
     */
    private boolean staying = false;

    /**
     * Filled by method_5949, checked by method_20820 and stored under the "Bag" key.
     */
    private final class_1277 bag = new class_1277(27);
    /** Приказ «оглядись», назначенный со стороны; одноразовый. */
    private boolean lookRequested = false;
    /** Блок, который она намерена сломать. */
    private class_2338 miningTarget;
    /** Замеченные руды, ещё не добытые. */
    private final Set<class_2338> spotted = new HashSet<>();
    /** Дальше этой дистанции руду забывают — а то очередь копится за всю игру. */
    private static final double FORGET_DISTANCE = 24.0;
    /** Отложенные руды: дорога к ним не строилась. */
    private final Set<class_2338> shelved = new HashSet<>();
    /** Сколько отложенных руд перепроверить за один осмотр. */
    private static final int RECHECK_PER_LOOK = 3;
    /**
     * Swing length in ticks; it matches MineGoal's SWING_TICKS, so one swing finishes as the next
     * is triggered.
     */
    private static final int SWING_DURATION = 6;

    // сторож: если она долго стоит на месте — пишем в лог, чем она занята
    private class_243 lastSpot;
    /**
     * Consecutive calls in which the position moved less than the 0.01 threshold; divided by 20 it
     * gives the seconds shown in the log.
     */
    private int stillTicks;
    /** Сколько раз уже сообщали о заморозке. */
    private int stuckReports;

    /**
     * Path reports go out on every 10th call while showPaths is on, and only to players within 64
     * blocks.
     */
    private static final int REPORT_INTERVAL = 10;
    private static final double REPORT_RANGE = 64.0;
    private int sinceReport;

    public FriendEntity(class_1299<? extends class_1314> type, class_1937 level) {
        super(type, level);
        this.method_5952(true);
    }

    @Override
    protected void method_5959() {
        // Goals are registered with priorities 0 to 7; lower numbers win when goals compete for
        // the same controls, so picking up items outranks mining, and mining outranks searching
        // and wandering.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(1, new class_1374(this, 1.5));
        this.field_6201.method_6277(2, new PickUpGoal(this));
        this.field_6201.method_6277(3, new MineGoal(this));
        // SearchGoal is wrapped so it cannot start while staying.
        this.field_6201.method_6277(4, new SearchGoal(this) {
            @Override
            public boolean method_6264() {
                return !staying && super.method_6264();
            }
        });
        // The wanderer is also held back while isWorking, which holds whenever a pickaxe is in
        // hand, so movement is left to MineGoal and SearchGoal.
        this.field_6201.method_6277(5, new class_1394(this, 1.0) {
            @Override
            public boolean method_6264() {
                return !staying && !isWorking() && super.method_6264();
            }
        });
        this.field_6201.method_6277(6, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(7, new class_1376(this));
    }

    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // All effects run only when method_8608 is false; the result below is still built from
        // that same flag.
        if (!this.method_37908().method_8608()) {
            class_1799 offered = player.method_5998(hand);

            // Кирку берёт в руку; то, что было в руке, бросает на землю.
            if (MineGoal.isPickaxe(offered)) {
                class_1799 had = this.method_6118(class_1304.field_6173);
                this.method_5673(class_1304.field_6173, offered.method_46651(1));
                offered.method_7934(1);
                if (!had.method_7960()) this.method_5775(had);
                player.method_43496(class_2561.method_43470("<Друг> Дай сюда. Я попробую этой штукой."));
                return class_1269.field_5812;
            }

            // Any other item, or an empty hand, toggles staying; navigation is stopped at once so
            // a route already in progress does not carry it off after the order to stay.
            this.staying = !this.staying;
            this.method_5942().method_6340();
            player.method_43496(class_2561.method_43470(staying
                    ? "<Друг> Хорошо, стою здесь."
                    : "<Друг> Ладно, пойду побродить."));
        }
        return class_1269.method_29236(this.method_37908().method_8608());
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        // Answers false whatever distance is passed in.
        return false;
    }

    // === Анимация удара: сами прокручиваем замах руки ===
    @Override
    public void method_5773() {
        super.method_5773();

        // While field_6252 is set, field_6279 counts up and wraps to 0 at SWING_DURATION, clearing
        // the flag; field_6251 is the fraction done, e.g. 3 ticks into a swing gives 3 / 6 = 0.5.
        if (this.field_6252) {
            this.field_6279++;
            if (this.field_6279 >= SWING_DURATION) {
                this.field_6279 = 0;
                this.field_6252 = false;
            }
        } else {
            this.field_6279 = 0;
        }
        this.field_6251 = this.field_6279 / (float) SWING_DURATION;
    }

    private void watchForFreeze() {
        class_243 here = this.method_19538();
        // Any move at or above the 0.01 method_1025 threshold restarts the count from zero.
        if (lastSpot != null && here.method_1025(lastSpot) < 0.01) {
            stillTicks++;
        } else {
            stillTicks = 0;
        }
        lastSpot = here;
        // Раз в три секунды неподвижности, ограниченное число раз
        if (stillTicks >= 60 && stillTicks % 60 == 0 && stuckReports <= 12) {
            stuckReports++;
            StringBuilder running = new StringBuilder();
            // Lists every running goal together with its method_19057 value.
            for (class_4135 goal : this.field_6201.method_35115()) {
                if (goal.method_19056()) {
                    running.append(goal.method_19058().getClass().getSimpleName()).append('(')
                            .append(goal.method_19057()).append(") ");
                }
            }
            // For the ore target the log adds the eye-to-centre distance and whether canWalkTo
            // holds, which may run a fresh path search.
            String mine = miningTarget == null ? "нет"
                    : miningTarget.method_23854() + " дист=" + String.format("%.1f",
                    this.method_33571().method_1022(class_243.method_24953(miningTarget)))
                    + " путь=" + canWalkTo(miningTarget);
            McFriend.LOGGER.info("ЗАЛИП {}с | цели: {}| руда: {} | навигация: done={} stuck={} цель={} | отложено={}",
                    stillTicks / 20, running, mine,
                    this.method_5942().method_6357(), this.method_5942().method_31267(),
                    this.method_5942().method_6355(), shelved.size());
        }
    }

    /** Шлёт ближайшим игрокам текущий путь, тупиковую дорогу и очередь руд. */
    private void reportPaths() {
        // Because of short-circuit evaluation, sinceReport only advances while showPaths is on;
        // the 10th such call sends and resets it.
        if (!Settings.get().showPaths || ++sinceReport < REPORT_INTERVAL) {
            return;
        }
        sinceReport = 0;
        // Only a class_3218 world provides the player list needed for sending.
        if (!(this.method_37908() instanceof class_3218 server)) {
            return;
        }
        // Finds the shelved ore with the smallest squared distance and asks navigation for a fresh
        // path to it, so the report can show that route alongside the current one.
        class_2338 nearestBad = null;
        double best = Double.MAX_VALUE;
        for (class_2338 pos : shelved) {
            double d = this.method_5707(class_243.method_24953(pos));
            if (d < best) {
                best = d;
                nearestBad = pos;
            }
        }
        class_11 deadEnd = nearestBad == null ? null : this.method_5942().method_6348(nearestBad, 0);
        class_11 walking = this.method_5942().method_6345();
        // Queued ores are the spotted ones that are neither shelved nor the current target, so the
        // rejected list, the queued list and the target never overlap.
        List<class_2338> rejected = new ArrayList<>(shelved);
        List<class_2338> queued = new ArrayList<>();
        for (class_2338 pos : spotted) {
            if (!shelved.contains(pos) && !pos.equals(miningTarget)) {
                queued.add(pos);
            }
        }
        // With no current path the walking points come from null and the index is sent as 0.
        PathReport report = new PathReport(this.method_5628(), PathReport.pointsOf(walking),
                walking == null ? 0 : walking.method_39(), PathReport.pointsOf(deadEnd), miningTarget, rejected,
                queued);
        for (class_3222 player : server.method_18456()) {
            // Squared distances are compared, so the 64-block range is squared to 4096.
            if (player.method_5858(this) < REPORT_RANGE * REPORT_RANGE) {
                ServerPlayNetworking.send(player, report);
            }
        }
    }

    @Override
    protected void method_5958() {
        // Standstill logging, path reports and reply relaying run on every call; the sighting work
        // below only runs on look passes.
        super.method_5958();
        watchForFreeze();
        reportPaths();
        // The nearest player within hearingRange is needed both to speak a reply and to ask a new
        // question; with nobody near, neither is spoken.
        class_1657 nearby = this.method_37908().method_18460(this, Settings.get().hearingRange);
        String answer = mind.take();
        if (answer != null && nearby != null) {
            speak(nearby, answer);
        }
        // sinceLastLook grows on every call, even when a requested look triggers the pass; both it
        // and the request flag are cleared once a pass runs.
        if (++sinceLastLook < LOOK_INTERVAL && !lookRequested) {
            return;
        }
        sinceLastLook = 0;
        lookRequested = false;

        // Ближайший из ещё не знакомых блоков
        Eyes.Sighting fresh = null;
        // Every sighting joins spotted, even of known block types; fresh keeps the closest
        // sighting whose block type is not yet in known.
        List<Eyes.Sighting> seen = Eyes.look(this);
        for (Eyes.Sighting sighting : seen) {
            spotted.add(sighting.pos());
            if (!known.contains(sighting.block()) && (fresh == null || sighting.distance() < fresh.distance())) {
                fresh = sighting;
            }
        }
        // The target is recomputed on every look pass, even mid-job; MineGoal switches to it when
        // it is closer than the ore it is walking to.
        miningTarget = pickMiningTarget();
        explain(seen, miningTarget);

        if (fresh != null && nearby != null && !mind.isThinking()) {
            // Returning before the block type is marked known means the same type can still be
            // asked about once the setting is enabled.
            if (!Settings.get().enabled) {
                return;
            }
            // The type is marked known before asking, so a failed ask is never retried; when ask
            // returns false a fixed spoken question replaces it.
            known.add(fresh.block());
            // bright holds when method_22339 at its block position is 8 or more.
            boolean bright = this.method_37908().method_22339(this.method_24515()) >= 8;
            String situation = Prompt.noticed(fresh, bright);
            if (!mind.ask(nearby.method_5477().getString(), null, situation)) {
                speak(nearby, "Слушай, тут " + Descriptions.of(fresh.block()) + ". Что это?");
            }
        }
    }

    @Override
    public boolean method_20820(class_1799 stack) {
        // Pickup is allowed only if the bag reports room for the stack.
        return bag.method_27070(stack);
    }

    public void collect(class_1542 item) {
        method_5949(item);
    }

    @Override
    protected void method_5949(class_1542 item) {
        // A copy is inserted so the ground item keeps its count until the outcome is known; e.g.
        // 10 on the ground with room for 6 leaves 4, reports 6 as picked up, and the item entity
        // is left holding 4.
        class_1799 stack = item.method_6983();
        class_1799 left = bag.method_5491(stack.method_7972());
        // Nothing fitted: the item entity is left untouched and no pickup is reported.
        if (left.method_7947() == stack.method_7947()) {
            return;
        }
        this.method_29499(item);
        this.method_6103(item, stack.method_7947() - left.method_7947());
        this.method_5783(class_3417.field_15197, 0.2F, 1.6F);
        // The item entity is removed only when everything fitted; otherwise it keeps the
        // remainder.
        if (left.method_7960()) {
            item.method_31472();
        } else {
            item.method_6979(left);
        }
    }

    public class_1277 getBag() {
        return bag;
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        tag.method_10566("Bag", bag.method_7660(this.method_56673()));
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // Reads back the list written under "Bag" by method_5652, asking for entries of NBT type
        // 10, compound tags.
        bag.method_7659(tag.method_10554("Bag", 10), this.method_56673());
    }

    public void requestLook() {
        // One-shot flag, consumed by the next method_5958 call whether or not anything is seen.
        lookRequested = true;
    }

    public boolean isWorking() {
        // Equals holding a pickaxe, whether or not any ore is currently targeted.
        return hasPickaxe();
    }

    public boolean hasPickaxe() {
        return MineGoal.isPickaxe(this.method_6118(class_1304.field_6173));
    }

    public class_2338 getMiningTarget() {
        return miningTarget;
    }

    /** Ближайшая доступная руда; отложенные перепроверяются понемногу. */
    private class_2338 pickMiningTarget() {
        // Drops positions that are no longer ore or lie beyond 24 blocks (squared distance above
        // 576), then trims shelved to what remains, so shelved is always a subset of spotted
        // afterwards.
        spotted.removeIf(pos -> !Eyes.isOre(this.method_37908().method_8320(pos))
                || this.method_5707(class_243.method_24953(pos)) > FORGET_DISTANCE * FORGET_DISTANCE);
        shelved.retainAll(spotted);
        List<class_2338> candidates = new ArrayList<>(spotted);
        // Sorted by squared distance from the entity, nearest first.
        candidates.sort(Comparator.comparingDouble(p -> this.method_5707(class_243.method_24953(p))));
        int rechecked = 0;
        // Unshelved ores return at once; shelved ones cost a canWalkTo path search, so at most 3
        // are rechecked per call. E.g. with the three nearest shelved and unreachable, a shelved
        // fourth is skipped unchecked and an unshelved fifth is returned.
        for (class_2338 pos : candidates) {
            if (shelved.contains(pos)) {
                if (rechecked >= RECHECK_PER_LOOK) {
                    continue;
                }
                rechecked++;
                if (!canWalkTo(pos)) {
                    continue;
                }
                // A shelved ore that is reachable again is unshelved and chosen.
                shelved.remove(pos);
            }
            return pos;
        }
        return null;
    }

    public Set<class_2338> getSpotted() {
        // Returns the live set, so changes made through it alter the queue directly.
        return spotted;
    }

    public boolean isShelved(class_2338 pos) {
        return shelved.contains(pos);
    }

    public void forgetMiningTarget(class_2338 pos) {
        if (pos != null) {
            // The method_10062 form of the position goes on the shelf; the target is cleared even
            // for a null position.
            shelved.add(pos.method_10062());
        }
        miningTarget = null;
    }

    public void onMined(class_2338 pos) {
        // Clearing the target lets the next look pass pick a new ore.
        shelved.remove(pos);
        spotted.remove(pos);
        miningTarget = null;
    }

    public boolean canWalkTo(class_2338 pos) {
        // Within MineGoal.REACH of the eyes no path is needed; otherwise a path is built with
        // distance 1 and must satisfy method_21655.
        if (this.method_33571().method_1022(class_243.method_24953(pos)) <= MineGoal.REACH) {
            return true;
        }
        class_11 path = this.method_5942().method_6348(pos, 1);
        return path != null && path.method_21655();
    }

    // === Лог целей: её мысли должно быть видно ===

    private static final String SEP = System.lineSeparator() + "  ";

    /**
     * Counts look passes, since explain is only called from a look pass.
     */
    private int sinceExplain;
    private String lastExplained = "";

    /** Время от времени пишет в лог, что она думает о видимых рудах; только при перемене мысли. */
    private void explain(List<Eyes.Sighting> seen, class_2338 chosen) {
        // Runs on every 20th look pass while the explain setting is on, i.e. every 100 ticks when
        // no looks are requested, because of LOOK_INTERVAL 5.
        if (!Settings.get().explain || ++sinceExplain < 20) {
            return;
        }
        sinceExplain = 0;
        // Clearing lastExplained on an empty view ensures the next non-empty text is logged even
        // if it matches an earlier one.
        if (seen.isEmpty()) {
            lastExplained = "";
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (!hasPickaxe()) {
            sb.append("нет кирки — не копает вообще. ");
        }
        // Each sighting is labelled in a fixed order: shelved first, then unreachable (a canWalkTo
        // search per sighting), then the chosen target, otherwise usable but not nearest.
        for (Eyes.Sighting s : seen) {
            String name = class_7923.field_41175.method_10221(s.block()).method_12832();
            sb.append(SEP).append(name).append(' ').append(s.pos().method_23854()).append(" в ")
                    .append(String.format("%.1f", s.distance())).append(" бл — ");
            if (shelved.contains(s.pos())) {
                sb.append("ОТЛОЖЕНА: дороги не было, жду появления");
            } else if (!canWalkTo(s.pos())) {
                sb.append("НЕ ДОЙТИ: путь не строится");
            } else if (s.pos().equals(chosen)) {
                sb.append("ЦЕЛЬ — иду копать");
            } else {
                sb.append("годна, но есть ближе");
            }
        }
        String text = sb.toString();
        // Unchanged text is not logged again, which keeps repeated passes from flooding the log.
        if (text.equals(lastExplained)) {
            return;
        }
        lastExplained = text;
        McFriend.LOGGER.info("ВИЖУ РУДУ: {}", text);
    }

    private void speak(class_1657 listener, String line) {
        listener.method_43496(class_2561.method_43470("<Друг> " + line));
    }

    public static class_5132.class_5133 createAttributes() {
        // Starts from class_1308.method_26828 and sets field_23716 to 20.0 and field_23719 to
        // 0.25.
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23719, 0.25);
    }
}
