/*
 * Tracks items that players toss within 16 blocks of Borya and sorts them into gifts, trash and
 * requests. тик must run every tick. It samples each player's position into a short trail,
 * registers each fresh item with the thrower's angle, distance and trail speed at that moment, and
 * calls judge once the item settles. Entries live in one insertion-ordered map keyed by item UUID,
 * which the query methods share with other tasks. An entry drops out when its item dies, leaves
 * the world or the range, or grows old.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.GiftProbe;
import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1738;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_9334;

/** Judges items that players toss near Borya. Each toss is scored once it
 *  has settled, from how the thrower faced him, how far away and how fast the
 *  thrower was at the throw, and how far from him the item landed; the score
 *  makes it a gift or trash. Items he asked for are taken without judging. */
public final class GiftJudge {
    /**
     * The threshold on the logistic chance is crossed when z reaches about 0.62. With perfect
     * gaze, distance and speed, z = -3 + 2.5 + 1.5 + 1.0 = 2.0 and the chance is 0.88, so the item
     * is a gift even if it lands far away.
     */
    public static final double ПОРОГ = 0.65;
    // Bias, weights and good/bad bounds of the logistic score in judge().
    static final double BASE_BIAS = -3.0;
    /**
     * With every factor at its best, z is -3 + 2.5 + 1.5 + 1.5 + 1.0 = 3.5, a chance of about
     * 0.97. With gaze and speed both at their worst, z is 0 and the chance is 0.5, which is trash.
     */
    static final double GAZE_WEIGHT = 2.5;
    static final double NEAR_WEIGHT = 1.5;
    static final double FALL_WEIGHT = 1.5;
    static final double STAND_WEIGHT = 1.0;
    static final double ANGLE_GOOD = 15.0;
    static final double ANGLE_BAD = 60.0;
    static final double DIST_GOOD = 3.0;
    static final double DIST_BAD = 8.0;
    static final double FALL_GOOD = 1.5;
    static final double FALL_BAD = 3.5;
    static final double SPEED_GOOD = 1.0;
    static final double SPEED_BAD = 5.0;

    /**
     * NOTICE_RANGE grows his box to find fresh items. FORGET_DIST and FORGET_AFTER drop an entry
     * once its item is farther than 24 blocks or its tick count passes 6000. LIE_TICKS forces
     * judging after 30 ticks, and GLANCE_TICKS keeps a judged item watchable for 20 ticks.
     */
    static final double NOTICE_RANGE = 16.0;
    static final int LIE_TICKS = 30;
    static final int GLANCE_TICKS = 20;
    static final double FORGET_DIST = 24.0;
    static final int FORGET_AFTER = 6000;
    /** Positions kept per player for the speed estimate. */
    static final int TRAIL_LENGTH = 6;

    public enum Verdict { ЛЕТИТ, ПОДАРОК, МУСОР, ПРОСЬБА }

    /** One thrown item and what is known about its throw. */
    public static final class Toss {
        /**
         * angle, distance and speed are fixed when the toss is registered; only verdict, chance,
         * fallDistance, judgedAt and unreachable change later.
         */
        final class_1542 item;
        final class_1657 thrower;
        final double angle;
        final double distance;
        final double speed;
        Verdict verdict;
        /**
         * -1 means not judged yet; requests keep -1 because they are never judged.
         */
        double chance = -1.0;
        /** Horizontal distance from Borya to where the item landed. */
        double fallDistance = -1.0;
        long judgedAt = -1;
        long thrownAt;
        /** Set when he could not get to the item; such gifts are skipped. */
        boolean unreachable;

        Toss(class_1542 item, class_1657 thrower, double angle, double distance,
              double speed, Verdict verdict, long thrownAt) {
            this.item = item;
            this.thrower = thrower;
            this.angle = angle;
            this.distance = distance;
            this.speed = speed;
            this.verdict = verdict;
            this.thrownAt = thrownAt;
        }

        boolean isGiftOrRequest() { return verdict == Verdict.ПОДАРОК || verdict == Verdict.ПРОСЬБА; }
    }

    /**
     * Keyed by item UUID in insertion order, so iteration visits older tosses first.
     */
    private final Map<UUID, Toss> entries = new LinkedHashMap<>();
    /**
     * One trail per player UUID; trails are only cleared here, never removed.
     */
    private final Map<UUID, ArrayDeque<class_243>> trails = new HashMap<>();

    /** Records player trails, registers fresh tosses and judges those that have settled. */
    public void тик(BoryaEntity who) {
        // Nothing happens unless his world is a class_3218; now is that world's tick counter, used
        // for thrownAt and judgedAt.
        if (!(who.method_37908() instanceof class_3218 world)) return;
        long now = world.method_8510();
        for (class_1657 player : world.method_18456()) {
            // One sample per call, so neighbouring positions are one tick apart, which speedOf
            // relies on.
            ArrayDeque<class_243> trail = trails.computeIfAbsent(player.method_5667(), k -> new ArrayDeque<>());
            // Beyond 32 blocks the trail empties, so speed reads 0 until two fresh samples exist.
            if (player.method_5739(who) > 32.0) {
                trail.clear(); // too far away — earlier movement is forgotten
            } else {
                trail.addLast(player.method_19538());
                while (trail.size() > TRAIL_LENGTH) trail.removeFirst();
            }
        }

        // Only live items with a tick count of at most 2 and a player owner are found, so each
        // toss is caught just after it appears.
        for (class_1542 e : world.method_8390(class_1542.class,
                who.method_5829().method_1014(NOTICE_RANGE),
                e -> e.method_5805() && e.method_6985() <= 2 && e.method_24921() instanceof class_1657)) {
            // Stops a later call from registering the same item again while it is still within the
            // 2-tick window.
            if (entries.containsKey(e.method_5667())) continue;
            // Rebinds the owner as player; owners for whom method_7325() is true are never
            // registered.
            if (!(e.method_24921() instanceof class_1657 player) || player.method_7325()) continue;
            // A request is marked ПРОСЬБА at once and is never scored, since the settle loop skips
            // anything not in flight.
            Verdict verdict = isRequest(who, e.method_6983(), now) ? Verdict.ПРОСЬБА : Verdict.ЛЕТИТ;
            entries.put(e.method_5667(), new Toss(e, player,
                    angleTo(player, who), player.method_5739(who), speedOf(player), verdict, now));
            if (verdict == Verdict.ПРОСЬБА) {
                // Only picks the log wording: he is hungry and searching for food himself rather
                // than asking.
                boolean curHunger = who.tasks().current() instanceof HungerTask h
                        && !h.просит() && h.ищетСебе(who);
                McFriend.LOGGER.info("Боря: {} от тебя — {}, беру без суда",
                        e.method_6983().method_7964().getString(),
                        curHunger ? "голоден, ищу еду" : "это я сам просил");
            }
        }

        var it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Toss toss = it.next().getValue();
            class_1542 e = toss.item;
            // Removal goes through the iterator so entries is not changed under the loop.
            if (!e.method_5805() || e.method_37908() != world || e.method_5739(who) > FORGET_DIST
                    || e.method_6985() > FORGET_AFTER) { it.remove(); continue; }
            if (toss.verdict != Verdict.ЛЕТИТ) continue;
            // Judged once the item has settled.
            boolean lay = e.method_24828() || e.method_5799()
                    || (e.method_6985() > 5 && e.method_18798().method_1027() < 0.0004)
                    || e.method_6985() >= LIE_TICKS || !e.method_6977();
            if (lay) judge(who, toss, now);
        }
    }

    /**
     * Scores a settled toss as a logistic function of four linear factors, stores chance and
     * verdict, and logs the breakdown. When Borya has the probe tag, it also sends the breakdown
     * to the thrower.
     */
    private void judge(BoryaEntity who, Toss toss, long now) {
        double dx = toss.item.method_23317() - who.method_23317();
        double dz = toss.item.method_23321() - who.method_23321();
        // Measured from his position at settling time, not at the throw, so it follows him if he
        // moved.
        toss.fallDistance = Math.sqrt(dx * dx + dz * dz);

        double gaze = GAZE_WEIGHT * fraction(toss.angle, ANGLE_GOOD, ANGLE_BAD);
        double near = NEAR_WEIGHT * fraction(toss.distance, DIST_GOOD, DIST_BAD);
        double close = FALL_WEIGHT * fraction(toss.fallDistance, FALL_GOOD, FALL_BAD);
        double stood = STAND_WEIGHT * fraction(toss.speed, SPEED_GOOD, SPEED_BAD);
        // Example: an angle of 37.5° gives gaze 2.5 × 0.5 = 1.25. Distance 2, a landing distance
        // of 1 and speed 0 give 1.5, 1.5 and 1.0. Then z = 2.25, the chance is about 0.90, and the
        // item is a gift.
        double z = BASE_BIAS + gaze + near + close + stood;
        toss.chance = 1.0 / (1.0 + Math.exp(-z));
        toss.verdict = toss.chance >= ПОРОГ ? Verdict.ПОДАРОК : Verdict.МУСОР;
        toss.judgedAt = now;

        String what = toss.item.method_6983().method_7964().getString();
        McFriend.LOGGER.info("Боря: {} — {} {}% (повёрнут {}°, ты в {} бл, легла в {} бл, шёл {} бл/с)",
                what, toss.verdict == Verdict.ПОДАРОК ? "подарок" : "мусор, не беру",
                Math.round(toss.chance * 100),
                String.format(Locale.ROOT, "%.0f", toss.angle),
                String.format(Locale.ROOT, "%.1f", toss.distance),
                String.format(Locale.ROOT, "%.1f", toss.fallDistance),
                String.format(Locale.ROOT, "%.1f", toss.speed));

        if (who.method_5752().contains("mcfriend.proba_podarka")) {
            GiftProbe.сказать(toss.thrower, what, toss.chance, toss.verdict == Verdict.ПОДАРОК,
                    toss.angle, gaze, toss.distance, near, toss.fallDistance, close, toss.speed, stood);
        }
    }

    /** Items he asked for or is waiting on, taken without judging: food while
     *  hungry, an axe, wood or iron for his stocks, gear he waits for, fish. */
    static boolean isRequest(BoryaEntity who, class_1799 stack, long now) {
        // By precedence this reads: the stack has component field_50075, and either the current
        // HungerTask is asking, or it is searching for itself and можноИзРук accepts the stack, or
        // голод().кусочекЖдёт(now) holds.
        if (stack.method_57826(class_9334.field_50075) &&
                (who.tasks().current() instanceof HungerTask h
                        && (h.просит() || h.ищетСебе(who) && HungerTask.можноИзРук(stack))
                        || who.голод().кусочекЖдёт(now))) return true;
        if (stack.method_31573(class_3489.field_42612)
                && Инструменты.ждётТопор(who)) return true;
        if (who.запасДерева().просит(who, stack) ||
                who.запасЖелеза().просит(who, stack)) return true;
        // While gear is awaited, any class_1738 counts if armour is awaited; otherwise the stack
        // must carry tag field_42611.
        if (who.снаряжение().ждёт() && (who.снаряжение().ждётБроню()
                ? stack.method_7909() instanceof class_1738 : stack.method_31573(class_3489.field_42611)))
            return true;
        if (FishGift.рыба(stack) && who.рыба().ждёт(now)) return true;
        return false;
    }

    /** Angle in degrees from the center of the thrower's view to the target. */
    static double angleTo(class_1657 player, class_1297 target) {
        double dx = target.method_23317() - player.method_23317();
        double dz = target.method_23321() - player.method_23321();
        // Below 0.01 squared blocks of horizontal offset the target has no heading, so it counts
        // as faced.
        if (dx * dx + dz * dz < 1e-4) return 0.0;
        // atan2(-dx, dz) gives the yaw heading toward the target. The absolute wrapped difference
        // from the thrower's yaw lies in 0..180, so yaw 350 and heading -10 give 0.
        double needed = Math.toDegrees(Math.atan2(-dx, dz));
        return Math.abs(class_3532.method_15338(player.method_36454() - needed));
    }

    /** The average horizontal speed over the trail, blocks per second; 0 without a trail. */
    double speedOf(class_1657 player) {
        ArrayDeque<class_243> trail = trails.get(player.method_5667());
        // Fewer than two samples, as right after a clear, read as standing still.
        if (trail == null || trail.size() < 2) return 0.0;
        class_243 first = trail.peekFirst();
        class_243 last = trail.peekLast();
        double horizontal = Math.sqrt((last.field_1352 - first.field_1352) * (last.field_1352 - first.field_1352)
                + (last.field_1350 - first.field_1350) * (last.field_1350 - first.field_1350));
        // Only net displacement counts, so walking back and forth reads as slow. For 6 samples
        // ending 1 block from the first: 1 × 20 / 5 = 4 blocks per second.
        return horizontal * 20.0 / (trail.size() - 1);
    }

    /** A linear 1→0 between the good and bad bounds, with a cut-off beyond them. */
    static double fraction(double x, double good, double bad) {
        // With good 15 and bad 60: an angle of 37.5 gives (60 − 37.5) / 45 = 0.5, 10 gives 1 and
        // 70 gives 0. good must differ from bad.
        return class_3532.method_15350((bad - x) / (bad - good), 0.0, 1.0);
    }

    /** Whether the item was judged trash. */
    public boolean мусор(class_1542 e) {
        Toss toss = entries.get(e.method_5667());
        return toss != null && toss.verdict == Verdict.МУСОР;
    }

    /** Whether the item is still in the air, waiting to be judged. */
    public boolean ждётСуда(class_1542 e) {
        Toss toss = entries.get(e.method_5667());
        return toss != null && toss.verdict == Verdict.ЛЕТИТ;
    }

    /** The final verdict, if issued. null — still in the air (or unknown). */
    public Boolean судил(class_1542 e) {
        Toss toss = entries.get(e.method_5667());
        // null for unknown or in-flight items, true for gifts and requests, false for trash.
        return toss == null || toss.verdict == Verdict.ЛЕТИТ ? null : toss.isGiftOrRequest();
    }

    /** The closest gift or requested item within reach that he can pick up. */
    public class_1542 ближнийПодарок(BoryaEntity who, Predicate<class_1799> wants) {
        class_1542 best = null;
        for (Toss toss : entries.values()) {
            class_1542 e = toss.item;
            if (!toss.isGiftOrRequest() || toss.unreachable || !e.method_5805()
                    || !wants.test(e.method_6983())) continue;
            // Also skips items for which Pickup.лежит is false or Pickup.достаёт is true, and
            // anything beyond 8 blocks.
            if (!Pickup.лежит(e) || Pickup.достаёт(who, e)) continue;
            if (e.method_5739(who) > 8.0) continue;
            // Compared by squared distance; on a tie the earlier entry stays.
            if (best == null || e.method_5858(who) < best.method_5858(who)) best = e;
        }
        return best;
    }

    /** Marks the item as one he could not get to. */
    public void недойти(class_1542 e) {
        Toss toss = entries.get(e.method_5667());
        if (toss != null) toss.unreachable = true;
    }

    /** The item to look at: the latest one in flight, a fresh request, or one
     *  judged moments ago. null — nothing to watch. */
    public class_1542 глядеть(long now) {
        Toss best = null;
        for (Toss toss : entries.values()) {
            // Tosses in flight, and requests up to 50 ticks after the throw, always qualify. Other
            // items qualify only for 20 ticks after judging.
            boolean mine = toss.verdict == Verdict.ЛЕТИТ
                    || toss.verdict == Verdict.ПРОСЬБА && now - toss.thrownAt <= 50L;
            if (!mine && (toss.judgedAt < 0 || now - toss.judgedAt > GLANCE_TICKS)) continue;
            // The latest thrownAt wins; with equal times the later entry in map order wins because
            // of >=.
            if (toss.item.method_5805() && (best == null || toss.thrownAt >= best.thrownAt)) best = toss;
        }
        return best != null ? best.item : null;
    }

    /** Whether trash thrown by this player lies near him. */
    public boolean мусорРядом(class_1657 player, BoryaEntity who) {
        for (Toss toss : entries.values()) {
            // The thrower is compared by reference.
            if (toss.verdict == Verdict.МУСОР && toss.thrower == player
                    && toss.item.method_5805() && toss.item.method_5739(who) <= 8.0) return true;
        }
        return false;
    }

    /** "Это тебе": this player's trash lying near him becomes gifts; returns how many. */
    public int этоТебе(class_1657 player, BoryaEntity who) {
        int made = 0;
        for (Toss toss : entries.values()) {
            if (toss.verdict != Verdict.МУСОР || toss.thrower != player
                    || !toss.item.method_5805() || toss.item.method_5739(who) > 8.0) continue;
            // Clearing unreachable lets ближнийПодарок offer the item again even after he failed
            // to reach it.
            toss.verdict = Verdict.ПОДАРОК;
            toss.unreachable = false;
            made++;
        }
        // Logged even when the count is zero.
        McFriend.LOGGER.info("Боря: «Это тебе» — {} мусорных стали подарками", made);
        return made;
    }
}
