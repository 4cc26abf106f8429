/*
 * Measures horizontal speed of the player and of a nearby WalkerEntity on a straight track from
 * one block to another, running each Leg in turn and writing per-tick tables and totals to the
 * log. One static instance is driven by tickAll once per tick. beginLeg places the measured body
 * at the start and the other one aside, then each leg goes COUNTDOWN, RUNNING, SETTLING, with
 * sample recording every tick of the last two. report turns the samples into top speed,
 * acceleration and braking figures, and finish prints the summaries and the walker's
 * attribute-to-speed curve. stop and finish both restore the walker and send all-false HoldKeys.
 */
package net.jalvetra.friend.debug;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.WalkerEntity;
import net.jalvetra.friend.move.Terrain;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

/**
 * Замер скорости игрока и ходока на прямой тропе от старта к финишу.
 * Все числа пишутся в лог.
 */
public final class SpeedTest {

    /** Обратный отсчёт перед прогоном, в тиках. */
    private static final int COUNTDOWN = 80;
    /** Столько подряд стоячих тиков засчитываем остановкой. */
    private static final int STILL_TICKS = 5;
    /** Ниже этой скорости — уже стоим. */
    private static final double STILL_SPEED = 0.004;
    /** Насколько не доезжая до финиша прогон считается законченным. */
    private static final double ARRIVE_SLACK = 0.6;
    /** Столько подряд стоячих тиков после того, как уже двигались. */
    private static final int STOPPED_ON_TRACK = 10;
    /** Предельная длина прогона и ожидания остановки, в тиках. */
    private static final int MAX_RUN = 400;
    /**
     * Upper bound on SETTLING ticks: settle reports anyway once ticks exceeds it, even if the body
     * is still sliding.
     */
    private static final int MAX_SETTLE = 100;
    /** На каком тике игрок в прогоне WALK_TO_SPRINT начинает бежать. */
    private static final int SPRINT_AT = 25;

    /** Прогоны в порядке выполнения. */
    private enum Leg {
        /**
         * beginLeg indexes values() by legIndex, so declaration order is run order; a leg counts
         * as a walker leg only if attributeOf gives it a positive value.
         */
        PLAYER_WALK, PLAYER_SPRINT, WALK_TO_SPRINT,
        WALKER_SLOW, WALKER, WALKER_FAST, WALKER_FASTER
    }

    /**
     * Attribute values for walker legs, read by attributeOf.
     */
    private static final double[] WALKER_SPEEDS = {0.2, 0.3163, 0.3606, 0.75};

    /**
     * Non-null from a successful start until finish or stop; running and tickAll check it.
     */
    private static SpeedTest active;

    private final class_3222 player;
    private final class_2338 startPos;
    private final class_2338 finishPos;
    private final class_243 start;
    /**
     * Unit horizontal direction from start to finish; sample projects positions onto it to get
     * distance along the track.
     */
    private final class_243 axis;
    private final double length;
    private final float yaw;

    /** Ходок, которого замеряем; null, если рядом его нет. */
    private WalkerEntity walker;

    /**
     * Each entry is {along, speed, 1 while RUNNING else 0}; cleared at every beginLeg, so it holds
     * one leg only.
     */
    private final List<double[]> samples = new ArrayList<>();
    /**
     * One line per leg, or a "not found" line for each skipped walker leg; printed by finish.
     */
    private final List<String> summary = new ArrayList<>();
    /** Точки графика: атрибут и предельная скорость в бл/тик. */
    private final List<double[]> curve = new ArrayList<>();
    private Leg leg;
    private int legIndex;
    private Phase phase;
    private int ticks;
    private int stillFor;
    /**
     * Position one tick ago; countdown sets it before RUNNING, so sample never reads it as null.
     */
    private class_243 last;
    /**
     * Keeps the still-standing ticks before the subject starts from counting as a stop on the
     * track.
     */
    private boolean movedYet;

    private enum Phase { COUNTDOWN, RUNNING, SETTLING }

    private SpeedTest(class_3222 player, class_2338 from, class_2338 to) {
        this.player = player;
        this.startPos = from;
        this.finishPos = to;
        this.start = class_243.method_24955(from);
        class_243 end = class_243.method_24955(to);
        // Only x and z differences form the track, so a height difference between the two blocks
        // is ignored.
        class_243 flat = new class_243(end.field_1352 - start.field_1352, 0, end.field_1350 - start.field_1350);
        this.length = flat.method_1033();
        // When both blocks share x and z, length is 0 and the fallback avoids dividing by zero;
        // start then rejects the track because length < 8.
        this.axis = length < 1e-6 ? new class_243(0, 0, 1) : flat.method_1021(1.0 / length);
        // Degrees of atan2(z, x) minus 90: axis (0,0,1) gives 0, axis (1,0,0) gives -90.
        this.yaw = (float) (Math.atan2(axis.field_1350, axis.field_1352) * (180.0 / Math.PI)) - 90f;
    }

    public static boolean running() { return active != null; }

    public static void start(class_3222 player, class_2338 from, class_2338 to) {
        SpeedTest t = new SpeedTest(player, from, to);
        // Rejected before active is set, so a short track never ticks.
        if (t.length < 8) {
            say(player, "Тропа коротка: нужно хотя бы 8 блоков, лучше 30");
            return;
        }
        active = t;
        McFriend.LOGGER.info("=== ЗАМЕР СКОРОСТИ: {} -> {}, длина {} бл ===",
                from.method_23854(), to.method_23854(), String.format("%.2f", t.length));
        t.beginLeg(0);
    }

    public static void stop() {
        if (active != null) {
            // Does nothing when no test is running.
            active.restoreWalker();
            active.release();
            active = null;
        }
    }

    /** Возвращает ходоку обычную базовую скорость. */
    private void restoreWalker() {
        if (walker == null) return;
        // Sets the same base value the WALKER leg uses, then applyDefaultSpeed.
        walker.method_5996(class_5134.field_23719).method_6192(0.27738461538461534);
        walker.applyDefaultSpeed();
        McFriend.LOGGER.info("Ходок возвращён в боевое: база {} + признак бега",
                String.format("%.4f", 0.27738461538461534));
    }

    public static void tickAll() {
        if (active != null) active.tick();
    }

    /**
     * Resets all per-leg state; a walker leg with no walker is skipped via nextLeg, which may
     * recurse into the next beginLeg or reach finish.
     */
    private void beginLeg(int index) {
        legIndex = index;
        leg = Leg.values()[index];
        phase = Phase.COUNTDOWN;
        ticks = 0;
        stillFor = 0;
        samples.clear();
        last = null;
        movedYet = false;
        // Searched only while unknown, so a found walker is reused by every later leg.
        if (walker == null) walker = findWalker();
        if (isWalker(leg) && walker == null) {
            say(player, "Ходока рядом нет — пропускаю его прогон");
            summary.add("Ходок: не найден");
            nextLeg();
            return;
        }
        // Spot for the body not being measured; when null, that body stays where it is.
        class_2338 aside = findAside();
        if (isWalker(leg)) {
            walker.method_5728(false);
            walker.stop();
            // Walker legs put the walker at the start's x and z centre on the start block's y,
            // facing yaw, with zero velocity, and move the player aside.
            walker.method_5808(start.field_1352, startPos.method_10264(), start.field_1350, yaw, 0);
            walker.method_5636(yaw);
            walker.method_18799(class_243.field_1353);
            if (aside != null) player.field_13987.method_14363(
                    aside.method_10263() + 0.5, aside.method_10264(), aside.method_10260() + 0.5, yaw, 0);
        } else {
            if (walker != null) {
                walker.stop();          // не путается под ногами, пока ездит игрок
                if (aside != null) {
                    walker.method_5808(aside.method_10263() + 0.5, aside.method_10264(),
                            aside.method_10260() + 0.5, yaw, 0);
                    walker.method_18799(class_243.field_1353);
                }
            }
            // Player legs put the player at the same start point facing along the track.
            player.field_13987.method_14363(start.field_1352, startPos.method_10264(), start.field_1350, yaw, 0);
        }
        // Player velocity is zeroed in both branches so no leftover motion enters the first
        // sample.
        player.method_18799(class_243.field_1353);
        say(player, name(leg) + " — приготовься, отпусти клавиши");
    }

    private void tick() {
        // ticks counts within the current phase; every phase change resets it to 0.
        ticks++;
        switch (phase) {
            case COUNTDOWN -> countdown();
            case RUNNING -> run();
            case SETTLING -> settle();
        }
    }

    private void countdown() {
        // With COUNTDOWN 80 the player sees 3, 2, 1 at ticks 20, 40, 60, and RUNNING begins at
        // tick 80.
        if (ticks % 20 == 0 && ticks < COUNTDOWN)
            say(player, String.valueOf((COUNTDOWN - ticks) / 20));
        if (ticks < COUNTDOWN) return;

        phase = Phase.RUNNING;
        ticks = 0;
        // Starting last here makes the first RUNNING sample measure exactly one tick of motion.
        last = subject().method_19538();
        if (isWalker(leg)) {
            // The walker is sent to the finish block; the player instead gets HoldKeys, with its
            // second flag set only for PLAYER_SPRINT.
            walker.sendTo(finishPos);
            // The walker's attribute comes from attributeOf, set after sendTo re-applies the
            // default, so each walker leg runs at its own value.
            walker.method_5996(class_5134.field_23719).method_6192(attributeOf(leg));
        } else {
            // Клавиши игроку зажимаем пакетом на клиент
            ServerPlayNetworking.send(player, new HoldKeys(true, leg == Leg.PLAYER_SPRINT, false));
        }
        say(player, "ПОШЁЛ");
    }

    private void run() {
        double along = sample();
        double speed = samples.get(samples.size() - 1)[1];

        // В прогоне «шёл и побежал» на отметке SPRINT_AT добавляем бег.
        if (leg == Leg.WALK_TO_SPRINT && samples.size() == SPRINT_AT) {
            // samples is cleared per leg and grows by one per RUNNING tick, so this fires once, on
            // the 25th running tick.
            ServerPlayNetworking.send(player, new HoldKeys(true, true, false));
            McFriend.LOGGER.info("--- НАЖАЛИ БЕГ на тике {}, скорость была {} ---",
                    SPRINT_AT, String.format("%.4f", speed));
        }

        if (speed > STILL_SPEED) movedYet = true;
        // Counts consecutive slow ticks only after motion was seen; any faster tick resets it.
        stillFor = movedYet && speed < STILL_SPEED ? stillFor + 1 : 0;

        // Arrived within ARRIVE_SLACK of the end, e.g. a 30-block track ends once along reaches
        // 29.4.
        boolean arrived = along >= length - ARRIVE_SLACK;
        boolean stopped = stillFor >= STOPPED_ON_TRACK;
        // Keys are released for walker legs too; SETTLING keeps sampling so the slide is recorded
        // with phase flag 0.
        if (arrived || stopped || ticks > MAX_RUN) {
            release();
            phase = Phase.SETTLING;
            ticks = 0;
            stillFor = 0;
        }
    }

    private void settle() {
        sample();
        double speed = samples.get(samples.size() - 1)[1];
        // Unlike run, counts slow ticks without waiting for motion; STILL_TICKS in a row ends the
        // leg.
        stillFor = speed < STILL_SPEED ? stillFor + 1 : 0;
        if (stillFor >= STILL_TICKS || ticks > MAX_SETTLE) {
            report();
            nextLeg();
        }
    }

    /** Возвращает позицию вдоль тропы; скорость — смещение за тик по горизонтали. */
    private double sample() {
        // Uses only x and z; along goes negative if the subject is behind the start.
        class_243 now = subject().method_19538();
        double dx = now.field_1352 - last.field_1352;
        double dz = now.field_1350 - last.field_1350;
        double speed = Math.sqrt(dx * dx + dz * dz);
        double along = (now.field_1352 - start.field_1352) * axis.field_1352
                + (now.field_1350 - start.field_1350) * axis.field_1350;
        samples.add(new double[]{along, speed, phase == Phase.RUNNING ? 1 : 0});
        last = now;
        return along;
    }

    private class_1297 subject() {
        // beginLeg only starts a walker leg when walker is non-null.
        return isWalker(leg) ? walker : player;
    }

    private void nextLeg() {
        // After the last leg the whole test ends in finish.
        if (legIndex + 1 >= Leg.values().length) {
            finish();
            return;
        }
        beginLeg(legIndex + 1);
    }

    private void release() {
        ServerPlayNetworking.send(player, new HoldKeys(false, false, false));
    }

    private void report() {
        McFriend.LOGGER.info("--- {} ---", name(leg));
        McFriend.LOGGER.info("тик | скорость бл/тик | пройдено бл | фаза");

        // Предел — по самим ходам: тики торможения в него не входят.
        double max = 0;
        // Top speed counts RUNNING samples only; SETTLING samples contribute 0.
        for (double[] s : samples) max = Math.max(max, s[2] > 0.5 ? s[1] : 0);

        int accelTicks = -1;
        int brakeTicks = 0;
        double brakeFrom = -1, brakeTo = 0;

        for (int i = 0; i < samples.size(); i++) {
            double[] s = samples.get(i);
            boolean move = s[2] > 0.5;
            // First 1-based sample reaching 95% of the top speed; with a top of 0.28 the threshold
            // is 0.266.
            if (move && accelTicks < 0 && s[1] >= max * 0.95) accelTicks = i + 1;
            if (!move) {
                // Braking distance spans from along at the first SETTLING sample to along at the
                // last one.
                if (brakeFrom < 0) brakeFrom = s[0];
                brakeTo = s[0];
                brakeTicks++;
            }
            McFriend.LOGGER.info("{} | {} | {} | {}",
                    String.format("%3d", i + 1),
                    String.format("%.4f", s[1]),
                    String.format("%7.3f", s[0]),
                    move ? "ход" : "торможение");
        }

        // Ticks per block: a top of 0.25 gives 4.00; 0 when the top is near zero.
        double perBlock = max < 1e-6 ? 0 : 1.0 / max;
        // Per-second figure is top speed times 20, e.g. 0.25 gives 5.000.
        McFriend.LOGGER.info("ИТОГ {}: предел {} бл/тик = {} бл/сек = {} тиков на блок",
                name(leg), String.format("%.4f", max), String.format("%.3f", max * 20),
                String.format("%.2f", perBlock));

        double brake = Math.max(0, brakeTo - brakeFrom);
        // Distance along the track at the sample where the 95% mark was reached, or -1 when there
        // is none.
        double accelBlocks = accelTicks > 0 && accelTicks <= samples.size()
                ? samples.get(accelTicks - 1)[0] : -1;
        McFriend.LOGGER.info("разгон: до 95% предела за {} тиков = {} бл пути | торможение: {} тиков, проехал {} бл",
                accelTicks < 0 ? "?" : accelTicks,
                accelBlocks < 0 ? "?" : String.format("%.2f", accelBlocks),
                brakeTicks, String.format("%.3f", brake));

        // Был ход, а торможения почти нет — значит, упёрлись в преграду.
        if (max > 0.1 && brake < 0.15)
            McFriend.LOGGER.info("ВНИМАНИЕ: торможение НЕ замерено — упёрся в преграду. Нужно 3-4 блока свободного поля за финишем.");

        // Only walker legs add a point to the attribute curve.
        if (isWalker(leg)) curve.add(new double[]{attributeOf(leg), max});

        summary.add(String.format("%s: %.4f бл/тик, %.2f тиков на блок, разгон %s тиков = %s бл, юз %.2f бл",
                name(leg), max, perBlock,
                accelTicks < 0 ? "?" : String.valueOf(accelTicks),
                accelBlocks < 0 ? "?" : String.format("%.2f", accelBlocks),
                Math.max(0, brakeTo - brakeFrom)));
    }

    /**
     * Prints every summary line and the curve, restores the walker, releases keys, then clears
     * active.
     */
    private void finish() {
        McFriend.LOGGER.info("=== ЗАМЕР ЗАКОНЧЕН ===");
        for (String line : summary) McFriend.LOGGER.info(line);

        McFriend.LOGGER.info("В ценах сейчас стоит {} тиков на блок",
                String.format("%.2f", WalkerEntity.defaultBody().walkCost()));

        reportCurve();
        say(player, "Замер закончен — числа в логе");
        restoreWalker();
        release();
        active = null;
    }

    /**
     * Таблица «атрибут против скорости» ходока и проверка, пропорциональна ли
     * скорость атрибуту (по первой и последней точкам).
     */
    private void reportCurve() {
        // A comparison needs at least two walker points.
        if (curve.size() < 2) return;
        McFriend.LOGGER.info("--- Ходок: атрибут против скорости ---");
        McFriend.LOGGER.info("атрибут | бл/тик | тиков на блок | во сколько раз к атрибуту");
        for (double[] p : curve)
            McFriend.LOGGER.info("{} | {} | {} | {}",
                    String.format("%7.4f", p[0]),
                    String.format("%.4f", p[1]),
                    String.format("%6.2f", p[1] < 1e-6 ? 0 : 1.0 / p[1]),
                    String.format("%.3f", p[1] / p[0]));

        // Speed-to-attribute ratios of the first and last points; linear when they differ by under
        // 5% of the larger, e.g. 0.500 and 0.480 differ by 4%.
        double first = curve.get(0)[1] / curve.get(0)[0];
        double last = curve.get(curve.size() - 1)[1] / curve.get(curve.size() - 1)[0];
        boolean linear = Math.abs(first - last) / Math.max(first, last) < 0.05;
        McFriend.LOGGER.info("связь {}",
                linear ? "ПРЯМАЯ — можно считать делением"
                       : "НЕ прямая — нужное значение придётся подбирать по таблице");

        McFriend.LOGGER.info("для бега нужна скорость 0.2806 бл/тик — смотри, между какими строками она лежит");
    }

    private class_2338 findAside() {
        // Ищем рядом со стартом, вбок или позади, место, где можно стоять.
        int[][] offsets = {{-3, 0}, {3, 0}, {-2, 0}, {2, 0}, {0, -3}, {0, -5}};
        for (int[] o : offsets) {
            // Sideways steps go along the perpendicular (-axis.z, axis.x); the second offset steps
            // along axis itself.
            double x = start.field_1352 - axis.field_1350 * o[0] + axis.field_1352 * o[1];
            double z = start.field_1350 + axis.field_1352 * o[0] + axis.field_1350 * o[1];
            class_2338 spot = class_2338.method_49637(x, startPos.method_10264(), z);
            // The first spot that Terrain.standable accepts with height 1.8 wins, tried in offsets
            // order.
            if (Terrain.standable(player.method_37908(), spot, 1.8))
                return spot;
        }
        McFriend.LOGGER.info("Замер: некуда отставить второго — рядом нет свободного места");
        return null;
    }

    private WalkerEntity findWalker() {
        double r = 256;
        // Box grown by 256 blocks around the start block; the first entity in the returned list is
        // used.
        class_238 box = new class_238(startPos).method_1014(r);
        List<WalkerEntity> found = ((class_3218) player.method_37908()).method_18467(WalkerEntity.class, box);
        return found.isEmpty() ? null : found.get(0);
    }

    private static double attributeOf(Leg l) {
        return switch (l) {
            case WALKER_SLOW -> WALKER_SPEEDS[0];
            case WALKER -> 0.27738461538461534;
            case WALKER_FAST -> WALKER_SPEEDS[2];
            case WALKER_FASTER -> WALKER_SPEEDS[3];
            // Player legs get -1, which is what makes isWalker false for them.
            default -> -1;
        };
    }

    private static boolean isWalker(Leg l) { return attributeOf(l) > 0; }

    private static String name(Leg l) {
        return switch (l) {
            case PLAYER_WALK -> "игрок пешком";
            case PLAYER_SPRINT -> "игрок бегом";
            case WALK_TO_SPRINT -> "игрок: шёл и побежал";
            default -> String.format("Ходок при атрибуте %.4f", attributeOf(l));
        };
    }

    /** Сообщение игроку над панелью быстрого доступа. */
    private static void say(class_3222 player, String text) {
        player.method_7353(class_2561.method_43470("[замер] " + text), true);
    }
}
