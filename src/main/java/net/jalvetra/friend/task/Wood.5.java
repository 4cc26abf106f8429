/*
 * Runs a tree-felling job for a BoryaEntity, one tick at a time, against a Request that carries
 * the target, the counts and the current step. Logs are chosen lowest-first within reach and
 * checked with eye rays, then broken over several ticks with swings, sound, particles and crack
 * stages. The tree's logs are saved in the request as packed longs so the tree can be rebuilt
 * later. When a tree is used up, its logs are banned and the next step is chosen. A help mode
 * starts when a nearby player is chopping, avoids that player's own tree, and waits near them when
 * no other tree is found.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.move.Breaking;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.wood.Axes;
import net.jalvetra.friend.wood.Chops;
import net.jalvetra.friend.wood.Request;
import net.jalvetra.friend.wood.Trees;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2397;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public final class Wood implements Task {
    /**
     * Holds -1 when unset; ждать stops the entity only when this is non-negative and equal to
     * who.trip(), then sets it back to -1.
     */
    private int trip = -1;
    /**
     * Cleared together with дерево when a tree is finished.
     */
    private class_2338 стоять;

    /** The tree being felled. */
    private Trees.Дерево дерево;
    /**
     * Cleared in срубил after each log is counted.
     */
    private class_2338 рублю;
    /** Log being broken right now, its progress, and the swings on it. */
    private class_2338 бьёт;
    /**
     * Grows by 1/ticks on each удар call; the block breaks once it reaches 1.0.
     */
    private double сделано;
    private int взмах;
    /**
     * Foot block and world time recorded at the moment начатьПрыжок makes the jump.
     */
    private class_2338 прыгнулС;
    private long прыгнулВ;
    /**
     * Counts calls made while airborne, so a pillar jump waits at most 20 of them before going on
     * regardless.
     */
    private int неНаЗемле;

    /** The lowest reachable log of the current tree within 4.5 blocks of the eyes. */
    private net.minecraft.class_2338 следующееБревно(BoryaEntity who, net.minecraft.class_3218 мир) {
        // Eye position, used for the 4.5-block reach and as the origin of the reach rays.
        net.minecraft.class_243 глаза = who.method_33571();
        net.minecraft.class_2338 лучшее = null;
        double лучше = Double.MAX_VALUE;
        // Unreachable logs are only remembered while standing on the same block.
        if (!who.method_24515().equals(недостатьОткуда)) {
            недостать.clear();
            недостатьОткуда = who.method_24515().method_10062();
        }
        // Logs that no longer hold the tree's block have already been broken and are skipped.
        for (net.minecraft.class_2338 б : дерево.брёвна()) {
            if (!мир.method_8320(б).method_27852(дерево.порода())) continue;
            double d = глаза.method_1022(net.minecraft.class_243.method_24953(б));
            // Lower logs first, distance only breaks ties within a layer.
            double оценка = б.method_10264() * 100.0 + d;
            // The cheap distance and set checks run first, so the ray casts in можноДостать are
            // made only for logs that could win.
            if (d <= 4.5 && оценка < лучше && !недостать.contains(б)
                    && можноДостать(who, мир, б)) {
                лучшее = б;
                лучше = оценка;
            }
        }
        // Null when no standing log of the tree is both within reach and reachable.
        return лучшее;
    }

    /** The block in the way of the target, or null when the line is clear
     *  (a hard block counts as clear if a ray past one of its sides gets through). */
    private net.minecraft.class_2338 наПути(BoryaEntity who, net.minecraft.class_3218 мир, net.minecraft.class_2338 цель) {
        // The first ray aims at the exact centre of the target.
        net.minecraft.class_2338 мешает = луч(who, мир, цель, net.minecraft.class_243.method_24953(цель));
        if (мешает == null) return null;
        net.minecraft.class_2680 м = мир.method_8320(мешает);
        // A log that belongs to the tree being felled is never treated as an obstacle to look
        // past.
        boolean своё = дерево != null
                && м.method_27852(дерево.порода()) && дерево.брёвна().contains(мешает);
        // Only a hard block from outside the tree gets the six side rays; soft blocks and the
        // tree's own logs are returned as the blocker, and можноДостать accepts both.
        if (!мягкое(мир, мешает, м) && !своё)
            for (net.minecraft.class_243 сдвиг : МИМО) {
                // One clear side ray is enough for the whole target to count as visible.
                if (луч(who, мир, цель, net.minecraft.class_243.method_24953(цель).method_1019(сдвиг)) == null)
                    return null;
            }
        return мешает;
    }

    /** Offsets from the target's centre for the side rays. */
    private static final net.minecraft.class_243[] МИМО = {
            new net.minecraft.class_243( 0.35, 0,     0),
            new net.minecraft.class_243(-0.35, 0,     0),
            new net.minecraft.class_243( 0,    0,  0.35),
            new net.minecraft.class_243( 0,    0, -0.35),
            new net.minecraft.class_243( 0,  0.35,    0),
            new net.minecraft.class_243( 0, -0.35,    0)};

    private net.minecraft.class_2338 луч(BoryaEntity who, net.minecraft.class_3218 мир,
                                         net.minecraft.class_2338 цель, net.minecraft.class_243 куда) {
        class_3965 луч = мир.method_17742(new class_3959(who.method_33571(), куда,
                class_3959.class_3960.field_17559, class_3959.class_242.field_1348, who));
        // The line counts as clear when the ray hits nothing or hits the target block itself.
        if (луч.method_17783() == class_239.class_240.field_1333
                || луч.method_17777().equals(цель)) return null;
        return луч.method_17777().method_10062();
    }

    /**
     * A log is reachable when the line is clear or the blocker can be broken on the way, being
     * soft or a log of this tree; unlike наПути, this reads дерево without a null check.
     */
    private boolean можноДостать(BoryaEntity who, class_3218 мир, class_2338 бревно) {
        net.minecraft.class_2338 мешает = наПути(who, мир, бревно);
        if (мешает == null) return true;
        net.minecraft.class_2680 s = мир.method_8320(мешает);
        return мягкое(мир, мешает, s) || s.method_27852(дерево.порода())
                && дерево.брёвна().contains(мешает);
    }

    /**
     * Positions listed here are skipped by следующееБревно; the set is emptied whenever the
     * entity's block differs from недостатьОткуда.
     */
    private final Set<net.minecraft.class_2338> недостать = new HashSet<>();
    private net.minecraft.class_2338 недостатьОткуда;

    public static final String ЗА_МНОЙ = "за мной";
    /**
     * Used as the log target of help requests, in place of a count the player gave.
     */
    static final int ПОМОЩЬ_БЕЗ_СЧЁТА = 100_000;
    static final int РЯДОМ_С_ТОБОЙ = 16;
    /**
     * Compared against squared distance, so a chop counts as visible within 24 blocks (576
     * squared).
     */
    static final double ВИДИТ_РУБКУ = 24.0;
    /**
     * A player's last chop counts as current for 100 ticks.
     */
    static final long РУБИШЬ_СЕЙЧАС = 100L;
    /**
     * Horizontal distance from the player to the tree base beyond which the far-tree line is
     * spoken.
     */
    static final double УХОДИТ_ДАЛЕКО = 20.0;
    static final int ПОСЛЕ_ЗАГРУЗКИ = 200;
    static final int ДАЛЬШЕ_ОТ_ТЕБЯ = 64;

    /** Blocks that may be broken on the way to a log; never ones placed by the mod. */
    static boolean мягкое(class_3218 мир, class_2338 где, class_2680 s) {
        // This check runs first, so even a leaf block that the mod placed is never treated as
        // soft.
        if (Placed.of(мир).есть(где)) {
            return false;
        }
        // Soft means a class_2397 block, a state for which method_45474 holds, or one of a fixed
        // list of blocks.
        return s.method_26204() instanceof class_2397 || s.method_45474()
                || s.method_27852(class_2246.field_10302) || s.method_27852(class_2246.field_37544)
                || s.method_27852(class_2246.field_37546) || s.method_27852(class_2246.field_37547)
                || s.method_27852(class_2246.field_28680) || s.method_27852(class_2246.field_10477);
    }

    /**
     * Replaces whatever logs the request held, so it always describes only the tree passed in.
     */
    private void запомнить(Request р, Trees.Дерево д) {
        р.брёвнаДерева.clear();
        for (class_2338 б : д.брёвна()) {
            р.брёвнаДерева.add(б.method_10063());
        }
        р.деревоГигант = д.гигант();
        р.деревоТвоё = д.твоё();
    }

    /** Rebuilds the tree from the logs saved in the request that still stand. */
    private Trees.Дерево изПамяти(class_3218 мир, Request р) {
        // With nothing saved, the tree is scanned afresh from р.дерево; the last argument is true
        // once any log has been chopped, and a found tree is saved at once.
        if (р.брёвнаДерева.isEmpty()) {
            Trees.Дерево д = р.дерево == null ? null
                    : Trees.разглядеть(мир, р.дерево, null, р.нарублено > 0);
            if (д != null) {
                запомнить(р, д);
            }
            return д;
        }
        List<class_2338> стоят = new ArrayList<>();
        class_2248 порода = null;
        // The first saved position that still holds a log fixes the block type, so later logs of a
        // different type are dropped from the rebuilt tree.
        for (long к : р.брёвнаДерева) {
            class_2338 б = class_2338.method_10092(к);
            class_2680 s = мир.method_8320(б);
            if (Trees.бревно(s) && (порода == null || s.method_27852(порода))) {
                порода = s.method_26204();
                стоят.add(б);
            }
        }
        // Null when every saved log has been broken or replaced.
        if (стоят.isEmpty()) {
            return null;
        }
        // Sorted by y, then x, then z, so the first element passed is the lowest log, with ties
        // settled by position.
        стоят.sort(Comparator.comparingInt((class_2338 б) -> б.method_10264())
                .thenComparingInt(б -> б.method_10263())
                .thenComparingInt(б -> б.method_10260()));
        return new Trees.Дерево(стоят.get(0), порода, List.copyOf(стоят),
                р.деревоГигант, р.деревоТвоё);
    }

    /**
     * True when a standing log of the tree has its centre above the value of method_23320 and lies
     * within 4.5 blocks horizontally; with that value at 65.6, a log at y=65 (centre 65.5) does
     * not count and one at y=66 does.
     */
    private boolean вышеЕсть(BoryaEntity who, class_3218 мир) {
        double голова = who.method_23320();
        for (class_2338 б : дерево.брёвна()) {
            if (мир.method_8320(б).method_27852(дерево.порода())
                    && б.method_10264() + 0.5 > голова && Math.hypot(б.method_10263() + 0.5 - who.method_23317(),
                    б.method_10260() + 0.5 - who.method_23321()) <= 4.5) {
                return true;
            }
        }
        return false;
    }

    private void взятьТопор(BoryaEntity who) {
        class_1799 вРуке = who.method_6047();
        // An axe that does not fit goes back to the bag first.
        if (Axes.ступень(вРуке) > 0 && !Axes.годится(вРуке)) {
            class_1263 мешок = who.bag();
            for (int i = 0; i < мешок.method_5439(); i++) {
                if (мешок.method_5438(i).method_7960()) {
                    мешок.method_5447(i, вРуке);
                    who.method_6122(class_1268.field_5808, class_1799.field_8037);
                    break;
                }
            }
        }
        class_1799 лучший = Axes.лучший(who);
        // This compares references, so nothing moves when the best stack is already the one in
        // hand.
        if (!лучший.method_7960() && лучший != who.method_6047()) {
            class_1263 мешок = who.bag();
            for (int i = 0; i < мешок.method_5439(); i++) {
                // The bag is searched by identity for the exact stack Axes.лучший returned, and
                // whatever was in hand takes its slot.
                if (мешок.method_5438(i) == лучший) {
                    class_1799 в_руке = who.method_6047();
                    who.method_6122(class_1268.field_5808, лучший);
                    мешок.method_5447(i, в_руке);
                    return;
                }
            }
        }
    }

    /** One tick of breaking a block; true once it is broken. */
    private boolean удар(BoryaEntity who, class_3218 мир, class_2338 где, class_2680 s) {
        // Switching to another block throws away the progress made on the previous one.
        if (!где.equals(бьёт)) {
            бьёт = где.method_10062();
            сделано = 0.0;
            взмах = 0;
        }
        class_243 середина = class_243.method_24953(где);
        class_243 куда = середина;
        // Standing right over the block: look a bit ahead instead of straight down.
        if (Math.hypot(середина.field_1352 - who.method_23317(),
                середина.field_1350 - who.method_23321()) < 0.3) {
            double поворот = Math.toRadians(who.method_5791());
            куда = new class_243(середина.field_1352 - Math.sin(поворот) * 0.35,
                    где.method_10264() + 1.0, середина.field_1350 + Math.cos(поворот) * 0.35);
        }
        смотреть(who, куда);
        who.eyes().ноги(куда, true);
        // The counter is post-incremented, so the first call and then every fifth one swings the
        // arm and plays the sound and particles.
        if (взмах++ % 5 == 0) {
            who.method_6104(class_1268.field_5808);
            class_2498 звук = s.method_26231();
            мир.method_8396(null, где, звук.method_10596(), class_3419.field_15245,
                    (звук.method_10597() + 1.0F) / 8.0F, звук.method_10599() * 0.5F);
            мир.method_14199(new class_2388(class_2398.field_11217, s), середина.field_1352,
                    середина.field_1351, середина.field_1350, 6, 0.3, 0.3, 0.3, 0.02);
        }
        // The floor of one tick keeps the step at most 1.0; a block needing 30 ticks gains 1/30
        // per call, reaching 0.5 and crack stage 5 after 15 calls.
        double тиков = Math.max(1.0, Breaking.ticks(мир, где, s, who));
        сделано += 1.0 / тиков;
        // Crack stage is a tenth of progress, capped at 9.
        мир.method_8517(who.method_5628(), где, Math.min(9, (int) (сделано * 10.0)));
        if (сделано < 1.0) {
            return false;
        }
        // -1 clears the crack overlay before the block is broken with drops and the drops are
        // picked up; clearing бьёт makes the next call start fresh.
        мир.method_8517(who.method_5628(), где, -1);
        мир.method_8651(где, true, who);
        who.подобрать(где);
        бьёт = null;
        return true;
    }

    /**
     * Counts one log, moves р.дерево to the first still-standing log as the resume point, and
     * wears the axe by one; if no log stands, р.дерево keeps its old value.
     */
    private void срубил(BoryaEntity who, class_3218 мир, Request р) {
        рублю = null;
        р.нарублено++;
        for (class_2338 б : дерево.брёвна()) {
            if (мир.method_8320(б).method_27852(дерево.порода())) {
                р.дерево = б;
                break;
            }
        }
        class_1799 топор = who.method_6047();
        if (Axes.ступень(топор) > 0) {
            топор.method_7970(1, who, class_1304.field_6173);
            if (who.method_6047().method_7960() && Axes.лучший(who).method_7960()) {
                // Math.min only ever lowers the target; a broken axe with no spare caps the job at
                // 16 logs and records "топор" as the reason.
                р.сколько = Math.min(р.сколько, 16);
                р.бросил = "топор";
                McFriend.LOGGER.info("Боря: дрова — топор сломался, запасного нет ({}/{})",
                        р.нарублено, р.сколько);
            }
        }
    }

    private void деревоКончилось(BoryaEntity who, class_3218 мир, Request р) {
        // The message lists at most four logs that are still standing, along with the block the
        // entity stands on.
        McFriend.LOGGER.info("Боря: дрова — дерево у {} всё ({}/{}), осталось брёвен {}{}",
                дерево.низ().method_23854(), р.нарублено, р.сколько, дерево.осталось(мир),
                дерево.осталось(мир) == 0 ? ""
                        : " " + дерево.брёвна().stream()
                        .filter(б -> мир.method_8320(б).method_27852(дерево.порода())).limit(4L)
                        .map(class_2382::method_23854).toList() + ", стою "
                        + who.method_24515().method_23854());
        who.роща().срубил(мир, дерево);
        // The base and every saved log are banned before the saved list is cleared, so a later
        // search cannot pick this tree again.
        р.нельзя.add(дерево.низ().method_10063());
        for (long к : р.брёвнаДерева) {
            р.нельзя.add(к);
        }
        р.брёвнаДерева.clear();
        дерево = null;
        стоять = null;
        р.дерево = null;
        // A job still up high goes to the descent step before anything else.
        if (наВысоте(р)) {
            р.шаг = Request.Шаг.СПУСК;
            return;
        }
        if (р.помощь) {
            // Help mode keeps searching while the player's session is alive and the job was not
            // given up for a non-axe reason; otherwise it moves on to delivery.
            р.шаг = !сессияКончилась(who, мир, р) && !бросил(р)
                    ? Request.Шаг.ИСКАТЬ : кудаНести(who, мир, р);
            return;
        }
        рубитьДальше(who, мир, р);
    }

    /** Gave up for a reason other than a broken axe. */
    private static boolean бросил(Request р) {
        // An empty reason means nothing was given up; a broken axe alone does not count.
        return !р.бросил.isEmpty() && !"топор".equals(р.бросил);
    }

    /** Starts helping a player who is chopping nearby right now. */
    private static boolean помочь(BoryaEntity who, class_3218 мир) {
        // Runs only on every twentieth tick of the entity's age.
        if (who.field_6012 % 20 != 0) {
            return false;
        }
        Task сейчас = who.tasks().current();
        // && binds tighter than ||, so the first clause is a task that is neither NothingToDo nor
        // Follow, and any of the other conditions also blocks help.
        if (сейчас != null && !(сейчас instanceof NothingToDo) && !(сейчас instanceof Follow)
                || who.злится() || Tiredness.устал(who) || дождь(мир, who) || who.ordered()) {
            return false;
        }
        for (class_3222 ты : мир.method_18456()) {
            Chops.Рубка р = Chops.последняя(ты.method_5667());
            // The player must have chopped within 100 ticks, with an axe step of 2 or less, within
            // 24 blocks of the entity, and in a series other than the one stored by
            // who.помощьНеНадо().
            if (р != null && мир.method_8510() - р.когда() <= РУБИШЬ_СЕЙЧАС && р.топор() <= 2
                    && !(who.method_5707(class_243.method_24953(р.где())) > ВИДИТ_РУБКУ * ВИДИТ_РУБКУ)
                    && Chops.серия(ты.method_5667()) != who.помощьНеНадо()) {
                Request помощь = new Request(ты.method_5667(), р.где());
                помощь.помощь = true;
                помощь.сколько = ПОМОЩЬ_БЕЗ_СЧЁТА;
                // The follow setting is saved in the request and switched off while the help job
                // runs.
                помощь.заМной = who.switched("ходить за мной");
                if (помощь.заМной) {
                    who.flip("ходить за мной", false);
                }
                who.дрова(помощь);
                McFriend.LOGGER.info("Боря: дрова — ты рубишь {} {}, ищу дерево рядом",
                        р.порода(),
                        р.топор() == 0 ? "руками" : "топором " + р.топор());
                return true;
            }
        }
        return false;
    }

    public static boolean помочьПоКнопке(BoryaEntity who) {
        // Applies only to a server-world entity that has no wood job and whose mine is not locked.
        return who.method_37908() instanceof class_3218 мир
                && (who.дрова() == null && !who.шахта().заперта() && помочь(who, мир));
    }

    private void сказатьПроДерево(BoryaEntity who, class_3218 мир, Request р, Trees.Дерево д) {
        class_3222 ты = игрок(мир, р);
        // Distance is horizontal, from the player to the tree base.
        boolean далеко = ты != null && Math.hypot(ты.method_23317() - д.низ().method_10263(),
                ты.method_23321() - д.низ().method_10260()) > УХОДИТ_ДАЛЕКО;
        // The far-tree line is spoken once per request and also sets взялсяРядом, so the help line
        // is not added afterward.
        if (далеко && !р.далекоСказал) {
            р.далекоСказал = true;
            р.взялсяРядом = true;
            who.ответить(Lines.ДРОВА_ДАЛЕКО, ты);
            McFriend.LOGGER.info("Боря: дрова — дерево вдали, говорю и иду");
        } else if (!р.взялсяРядом) {
            р.взялсяРядом = true;
            if (ты != null) {
                who.ответить(Lines.ДРОВА_ПОМОГУ, ты);
            }
        }
    }

    /**
     * Series in which the no-trees line was last spoken; -1 means none yet, so that line is said
     * once per series.
     */
    private long отказалВСерии = -1;
    static final double ЖДАТЬ_РЯДОМ = 3.0;
    static final int ПОИСКАТЬ_СНОВА = 40;
    private boolean поискДальше;
    private boolean подождуСказал;
    private long ждуИскатьВ;
    /** Logs of the tree the player is chopping himself. */
    private final List<net.minecraft.class_2338> твоёБрёвна = new ArrayList<>();
    /**
     * These match the box that твоёСейчас scans: 2 blocks to each side and from 2 below to 14
     * above the chop spot.
     */
    static final int ТВОЁ_ВБОК = 2, ТВОЁ_ВВЕРХ = 14;
    static final double ШАГ_СКОРОСТЬ = 0.216;
    static final int МОСТ_МАКС = 4;

    /**
     * False for an empty list, and once every one of the player's logs is gone.
     */
    private boolean твоёСтоит(net.minecraft.class_3218 мир) {
        for (net.minecraft.class_2338 б : твоёБрёвна)
            if (net.jalvetra.friend.wood.Trees.бревно(мир.method_8320(б))) return true;
        return false;
    }

    /** No tree to help with: stay by the player and look again from time to time. */
    private void ждать(BoryaEntity who, class_3218 мир, Request р) {
        class_3222 ты = игрок(мир, р);
        // Waiting lasts only while the player is online, the session is alive and the player's own
        // tree still stands; otherwise the job moves on to delivery.
        if (ты != null && !сессияКончилась(who, мир, р) && твоёСтоит(мир)) {
            if (!подождуСказал) {
                подождуСказал = true;
                long серия = Chops.серия(р.чей);
                // After some logs, the entity says it will wait; with none, it says there are no
                // trees, once per series.
                if (р.нарублено > 0) {
                    Remark.сказать(who, Lines.ДРОВА_ПОДОЖДУ, this);
                } else if (серия != отказалВСерии) {
                    отказалВСерии = серия;
                    Remark.сказать(who, Lines.ДРОВА_ДЕРЕВЬЕВ_НЕТ, this);
                }
                McFriend.LOGGER.info("Боря: дрова — помогаю, а деревьев и в {} блоках нет; жду тебя",
                        ДАЛЬШЕ_ОТ_ТЕБЯ);
            }
            смотретьНа(who, ты);
            // Every 40 ticks of world time, the job goes back to the search step.
            if (мир.method_8510() >= ждуИскатьВ) {
                ждуИскатьВ = мир.method_8510() + ПОИСКАТЬ_СНОВА;
                р.шаг = Request.Шаг.ИСКАТЬ;
                return;
            }
            // On reaching 3 blocks from the player, movement stops only if it is still the same
            // trip that was recorded.
            if (подойти(who, ты.method_24515(), ЖДАТЬ_РЯДОМ) && trip >= 0 && who.trip() == trip) {
                who.stop();
                trip = -1;
            }
            return;
        }
        р.шаг = кудаНести(who, мир, р);
    }

    private boolean сессияКончилась(BoryaEntity who, class_3218 мир, Request р) {
        Chops.Рубка ты = Chops.последняя(р.чей);
        class_3222 игрок = игрок(мир, р);
        // The session ends with no chop record, no player in this world, a last chop older than
        // 600 ticks, or the player more than 32 blocks (1024 squared) from the chop spot.
        return ты == null || игрок == null || мир.method_8510() - ты.когда() > 600L
                || игрок.method_5707(class_243.method_24953(ты.где())) > 1024.0;
    }

    private static boolean ушёлОтРубки(class_3218 мир, Request р) {
        Chops.Рубка рубка = Chops.последняя(р.чей);
        class_3222 игрок = игрок(мир, р);
        // Only the distance part of сессияКончилась; a missing record or player gives false here.
        return рубка != null && игрок != null
                && игрок.method_5707(class_243.method_24953(рубка.где())) > 1024.0;
    }

    /** Marks the trees around the player's chopping spot as not ours. */
    private void твоёСейчас(class_3218 мир, Request р, class_2338 гдеРубишь) {
        // The list is rebuilt from a 5×17×5 box around the spot on each call.
        твоёБрёвна.clear();
        for (class_2338 p : class_2338.method_10097(гдеРубишь.method_10069(-2, -2, -2),
                гдеРубишь.method_10069(2, 14, 2))) {
            // Logs already taken in by a tree found earlier in this scan are skipped.
            if (Trees.бревно(мир.method_8320(p)) && !твоёБрёвна.contains(p)) {
                Trees.Дерево твоё = Trees.разглядеть(мир, p.method_10062(), null, true);
                // A log that cannot be read as a tree bans only its own position.
                if (твоё == null) {
                    р.нельзя.add(p.method_10063());
                    continue;
                }
                твоёБрёвна.addAll(твоё.брёвна());
                // The base and every log of the player's tree are banned, so the helper's search
                // leaves that tree to the player.
                р.нельзя.add(твоё.низ().method_10063());
                for (class_2338 б : твоё.брёвна()) {
                    р.нельзя.add(б.method_10063());
                }
            }
        }
    }

    /** Centres on the block and jumps to put a pillar block underneath; false if that is impossible. */
    private boolean начатьПрыжок(BoryaEntity who, class_3218 мир, Request р) {
        // True means the jump is still under way; while airborne it simply waits, until the
        // counter passes 20.
        if (!who.method_24828() && неНаЗемле++ < 20) {
            return true;
        }
        неНаЗемле = 0;
        class_2338 ноги = who.method_24515();
        // Headroom is checked up to the entity's height rounded up, so a height of 1.8 checks two
        // blocks above the feet.
        int рост = (int) Math.ceil(who.method_17682());
        for (int i = 1; i <= рост; i++) {
            class_2338 над = ноги.method_10086(i);
            class_2680 s = мир.method_8320(над);
            // Leaves overhead get one tick of breaking per call, and the jump waits until they are
            // gone.
            if (s.method_26204() instanceof class_2397) {
                удар(who, мир, над, s);
                return true;
            }
            // Any other block with a collision shape overhead makes the pillar impossible.
            if (!s.method_26220(мир, над).method_1110()) {
                return false;
            }
        }
        if (чемСтавить(who, !р.столбКТебе).method_7960()) {
            McFriend.LOGGER.info("Боря: дрова — столб ставить нечем");
            return false;
        }
        who.stop();
        class_243 середина = new class_243(ноги.method_10263() + 0.5, who.method_23318(),
                ноги.method_10260() + 0.5);
        // Farther than 0.05 from the centre, the entity steps toward it and tries again on the
        // next call.
        if (who.method_19538().method_1022(середина) > 0.05) {
            шагнуть(who, мир, середина, false);
            return true;
        }
        // Snaps to the exact centre, keeping its current rotation, before the jump so the block
        // placed below lines up under the feet.
        who.method_5808(середина.field_1352, середина.field_1351, середина.field_1350,
                who.method_36454(), who.method_36455());
        who.method_5993().method_6233();
        // Records the jump's starting block and time.
        прыгнулС = ноги.method_10062();
        прыгнулВ = мир.method_8510();
        return true;
    }
}
