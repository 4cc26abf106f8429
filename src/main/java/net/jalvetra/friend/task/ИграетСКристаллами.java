/*
 * Runs a play task near a living player within 8 blocks, in one of two modes picked once in begin.
 * In the running mode it walks Borya through up to five shuffled standable spots on amethyst and
 * chimes on the way. In the playing mode it walks to a crystal, crouches, and touches it up to
 * three times before moving to the least recently touched reachable one. begin resets per-run
 * state, tick drives the chosen mode, and the кончил flag ends the task through claims and done.
 * Each move Borya is sent on has its number stored in trip, so tick can tell whether that move is
 * still the current one.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * «Игра с кристаллами» в жеоде.
 *
 * <p>Две части:
 * <ul>
 *   <li><b>Бегает</b> — когда под лапой звенит аметист, Боря бежит по нескольким случайным
 *       местам на аметисте рядом и звенит на каждом шаге.</li>
 *   <li><b>Играет</b> — когда игрок стоит в жеоде, Боря подходит к кристаллам, садится рядом
 *       и трогает каждый по нескольку раз, потом переходит к другому.</li>
 * </ul>
 *
 * <p>Если до кристалла не достать, отмечает его как «не достал» и идёт к другому.
 */
final class ИграетСКристаллами implements Task {

    static final int RANK = 11;

    /** Сколько раз трогает кристалл, прежде чем перейти к другому. */
    static final int ТРОГАЕТ_РАЗ = 3;

    /** Как долго помнит, что кристалл уже трогал. */
    static final int ПОМНИТ_ТИКОВ = 20 * 60;

    /**
     * БЕГАЕТ is chosen when постройки().звенеть is true at begin, otherwise ИГРАЕТ.
     */
    private enum CrystalMode { БЕГАЕТ, ИГРАЕТ }

    /** Номер хода, который Боря сам заказал. */
    private int trip = -1;

    /** Места на аметисте, по которым бегает. */
    private List<class_2338> куда = List.of();

    /** Какую по порядку точку выслать следующей. */
    private int шаг;

    /** Кристалл, с которым сейчас играет. */
    private class_2338 кристалл;

    /** Какой кристалл уже потрогал и когда — чтобы не кружить на одном месте. */
    private final Map<class_2338, Integer> трогал = new HashMap<>();

    /** Тик, не раньше которого снова тронет кристалл. */
    private int тронетВ;

    /** Сколько тиков самое большее играет с кристаллами. */
    static final int ИГРАЕТ_ТИКОВ = 20 * 45;

    /** Тик, когда задача началась. */
    private int с;

    /**
     * Set only in begin and left unset when the task ends at once, so before the first begin
     * doing() reports the playing text.
     */
    private CrystalMode как;

    /** Сколько раз уже потрогал текущий кристалл. */
    private int касаний;

    /**
     * Player taken at begin; null ends the task at once, and end clears it.
     */
    private class_1657 ты;

    /** Кристаллы, до которых в этот раз не достал. */
    private final Set<class_2338> недостал = new HashSet<>();

    /** Говорит не чаще раза в столько тиков. */
    static final int ФРАЗА_РАЗ_В = 20 * 20;

    /**
     * True once Borya stands at the touch spot or has given up walking; while false and his own
     * move is still running, tick only waits.
     */
    private boolean дошёл;
    /**
     * Tick of the last remark that was actually said.
     */
    private int фразаВ;
    private boolean кончил;

    /** Дальше этого, уже дойдя, кристалл не достать. */
    static final double ДОШЁЛ_ДОСТАЁТ = 3.0;

    /** Как близко к кристаллу должно быть место, откуда его трогать. */
    static final double С_ЗАПАСОМ = 2.2;

    /** С такого расстояния кристалл достаёт. */
    static final double ДОСТАЁТ = 2.5;

    /** Сколько тиков бегает по аметисту. */
    static final int БЕГАЕТ_ТИКОВ = 20 * 8;

    @Override public String name() { return "играет с кристаллами"; }

    @Override
    public String doing() {
        return как == CrystalMode.БЕГАЕТ ? "бегает по кристаллам" : "играет с кристаллами";
    }

    @Override public int rank() { return RANK; }

    @Override
    public boolean claims(BoryaEntity who) {
        // While this task runs it keeps its claim until кончил. Otherwise it needs Borya free and
        // silent, a player within 8 blocks, and either a chime or a crystal to play with.
        if (who.tasks().current() == this) return !кончил;
        if (!Cave.свободен(who) || who.bubble().говорит()) return false;
        class_1657 ты = Cave.ты(who);
        return ты != null && who.method_5739(ты) <= 8.0
                && (who.постройки().звенеть(who) || who.постройки().играть(who));
    }

    @Override
    public void begin(BoryaEntity who) {
        this.ты = Cave.ты(who);
        this.с = who.field_6012;
        this.кончил = ты == null;
        this.trip = -1;
        this.шаг = 0;
        this.кристалл = null;
        // Lets the first touch speak: at tick 100, 100 - (-400) = 500 ≥ 400.
        this.фразаВ = -ФРАЗА_РАЗ_В;
        if (кончил) return;

        if (who.постройки().звенеть(who)) {
            как = CrystalMode.БЕГАЕТ;
            // Chimes under the paw at once, before the first step.
            звон(who, who.method_24515().method_10074(), 1.0f);
            boolean сказал = Remark.сказать(who, Lines.ШАХТА_ЖЕОДА, this,
                    Set.of("зазвенел"), Set.of("зазвенел"));
            who.met().встретил(Lines.ШАХТА_ЖЕОДА);

            List<class_2338> пол = new ArrayList<>();
            // Keeps the block above each amethyst within squared distance 49 (7 blocks) where
            // Borya can stand.
            for (class_2338 р : who.постройки().аметист()) {
                class_2338 ноги = р.method_10084();
                if (р.method_10262(who.method_24515()) <= 49.0
                        && Terrain.standable(who.method_37908(), ноги, who.method_17682())) {
                    пол.add(ноги);
                }
            }
            // The shuffle is seeded from the entity's own random source; at most five spots are
            // kept.
            Collections.shuffle(пол, new Random(who.method_59922().method_43055()));
            куда = пол.subList(0, Math.min(5, пол.size()));
            McFriend.LOGGER.info("Боря: жеода — зазвенело под лапой{}, бегаю: {} мест",
                    сказал ? ", сказал" : "", куда.size());
            // Sends Borya to the first spot; with no spots this ends the task.
            дальше(who);
            return;
        }

        как = CrystalMode.ИГРАЕТ;
        // Forgets touches older than 1200 ticks and stamps later than now. At tick 5000 a stamp of
        // 3700 is dropped, since 1300 > 1200.
        трогал.values().removeIf(т -> who.field_6012 - т > ПОМНИТ_ТИКОВ || т > who.field_6012);
        касаний = 0;
        недостал.clear();
        // No reachable crystal ends the task straight away.
        кристалл = следующий(who, null);
        кончил = кристалл == null;
        if (!кончил) {
            подойти(who);
            McFriend.LOGGER.info("Боря: жеода — ты стоишь, играю с кристаллом {}",
                    кристалл.method_23854());
        }
    }

    // -- бегает по аметисту -------------------------------------------------------------

    /** Посылает к следующему месту на аметисте; мест больше нет — кончил. */
    private void дальше(BoryaEntity who) {
        // All spots visited means the running is over.
        if (шаг >= куда.size()) {
            кончил = true;
            return;
        }
        who.hurry(true);
        who.sendTo(куда.get(шаг++));
        // The move number is stored so tick can see when this move has ended or been replaced.
        trip = who.trip();
    }

    // -- играет с кристаллами -------------------------------------------------------------

    /** Кристалл, который дольше всех не трогал и до которого можно достать. */
    private class_2338 следующий(BoryaEntity who, class_2338 кроме) {
        // Picks the crystal with the oldest touch tick. Untouched ones count as Integer.MIN_VALUE,
        // so they always come first, and on a tie the earlier one in iteration wins because т >=
        // когда skips it. Reachability is checked only for a crystal that would beat the current
        // best, which saves spot searches.
        class_2338 лучший = null;
        int когда = Integer.MAX_VALUE;
        for (class_2338 к : who.постройки().кристаллы(who)) {
            int т = трогал.getOrDefault(к, Integer.MIN_VALUE);
            if (к.equals(кроме)
                    || недостал.contains(к)
                    || т >= когда
                    || !достать(who, к)) continue;
            
            когда = т;
            лучший = к;
        }
        return лучший;
    }

    /** Достаёт ли до кристалла отсюда или есть ли место, откуда достанет. */
    private boolean достать(BoryaEntity who, class_2338 к) {
        // Reachable either from where Borya stands (crystal centre within 2.5) or from a spot
        // found by место.
        return class_243.method_24953(к).method_1022(who.method_19538()) <= ДОСТАЁТ
                || место(who, к) != null;
    }

    /** Место, с которого можно потрогать кристалл. */
    private static class_2338 место(BoryaEntity who, class_2338 к) {
        class_243 середина = class_243.method_24953(к);
        return Spots.near(who.method_37908(),
                Spots.of(who.method_37908()),
                к, 1, 2, 2, 2, who.method_24515(), who.method_17682(),
                где -> class_243.method_24955(где).method_1022(середина) <= С_ЗАПАСОМ);
    }

    /** Переходит к следующему кристаллу, если он есть. */
    private void перейти(BoryaEntity who) {
        // The count resets even when there is no other crystal, so Borya then keeps touching the
        // same one.
        касаний = 0;
        var другой = следующий(who, кристалл);
        if (другой == null) return;
        Gaze.отпустить(who, class_243.method_24953(кристалл));
        McFriend.LOGGER.info("Боря: жеода — потрогал {} {} раза, к другому кристаллу {}",
                кристалл.method_23854(), ТРОГАЕТ_РАЗ, другой.method_23854());
        кристалл = другой;
        // Stands up before walking on to the next crystal.
        who.присесть(false);
        подойти(who);
    }

    private void подойти(BoryaEntity who) {
        дошёл = false;
        // Already within 2.2 of the centre, so he stays put and counts as arrived.
        if (class_243.method_24953(кристалл).method_1022(who.method_19538()) <= С_ЗАПАСОМ) {
            who.stop();
            дошёл = true;
            return;
        }
        var к = место(who, кристалл);
        // No spot, or already standing on it: treated as arrived, and tick then judges by the
        // actual distance.
        if (к == null || к.equals(who.method_24515())) {
            who.stop();
            дошёл = true;
            return;
        }
        who.hurry(false);
        who.sendTo(к);
        trip = who.trip();
    }

    /** Достать до кристалла негде — идёт к другому, а нет другого — кончил. */
    private void недостать(BoryaEntity who, double даль) {
        // Skipped by следующий for the rest of this run; begin clears the set.
        недостал.add(кристалл);
        class_2338 другой = следующий(who, кристалл);
        McFriend.LOGGER.info("Боря: жеода — до кристалла {} не достать, {} бл; {}",
                кристалл.method_23854(),
                String.format(Locale.ROOT, "%.2f", даль),
                другой == null ? "других нет, кончил" : "к другому " + другой.method_23854());
        if (другой == null) {
            кончил = true;
            return;
        }
        Gaze.отпустить(who, class_243.method_24953(кристалл));
        кристалл = другой;
        касаний = 0;
        who.присесть(false);
        подойти(who);
    }

    // -- обе части -----------------------------------------------------------------------

    /** Звон аметиста в точке; высота звона случайная. */
    private void звон(BoryaEntity who, class_2338 где, float высота) {
        // Random pitch from 0.5 up to just under 1.7. The высота argument is not read.
        float какПриХодьбе = 0.5f + who.method_59922().method_43057() * 1.2f;
        // Two sounds at the same place: the first at volume 1 and pitch 1, the second louder at
        // 1.3 with the random pitch.
        who.method_37908().method_8396(null, где, class_3417.field_26941,
                class_3419.field_15245, 1.0f, 1.0f);
        who.method_37908().method_8396(null, где, class_3417.field_26980,
                class_3419.field_15245, 1.3f, какПриХодьбе);
        McFriend.LOGGER.info("Боря: жеода — шаг по аметисту и звон в {} ({}), высота {}",
                где.method_23854(), как == CrystalMode.БЕГАЕТ ? "бегает" : "трогает лапой",
                String.format(Locale.ROOT, "%.2f", какПриХодьбе));
    }

    // -- TICK -------------------------------------------------------------------------

    @Override
    public void tick(BoryaEntity who) {
        if (кончил || ты == null) return;
        // A dead player, or one more than 8 blocks away, ends both modes.
        if (!ты.method_5805() || who.method_5739(ты) > 8.0) {
            кончил = true;
            return;
        }

        if (как == CrystalMode.БЕГАЕТ) {
            class_2680 под = who.method_37908().method_8320(who.method_24515().method_10074());
            // Every sixth tick, when the block under Borya is either of the two checked block
            // types, it chimes.
            if (who.field_6012 % 6 == 0
                    && (под.method_27852(class_2246.field_27159)
                        || под.method_27852(class_2246.field_27160))) {
                звон(who, who.method_24515().method_10074(), 0.6f + who.method_59922().method_43057() * 1.2f);
            }
            // When Borya's move is no longer his own or has no target, he is sent to the next
            // spot, which ends the run after the last one.
            if (who.trip() != trip || who.цельХода() == null) дальше(who);
            // Running stops after 160 ticks whatever spots are left.
            if (who.field_6012 - с > БЕГАЕТ_ТИКОВ) кончил = true;
            return;
        }

        // -- ИГРАЕТ ---------------------------------------------------------------------
        if (!who.постройки().тыУЖеоды(who)
                || who.field_6012 - с > ИГРАЕТ_ТИКОВ
                || !BoryaStructures.кристалл(who.method_37908()
                        .method_8320(кристалл))) {
            кончил = true;
            return;
        }

        class_243 точка = class_243.method_24953(кристалл);
        Gaze.at(who, точка);
        class_243 глядит = who.eyes().точка();
        // Eyes are re-aimed only if they point elsewhere by more than 0.01 block (squared distance
        // 0.0001).
        if (глядит == null || глядит.method_1025(точка) > 0.0001) {
            who.eyes().смотреть(точка, false);
        }

        double даль = точка.method_1022(who.method_19538());
        // Beyond 2.5 he may still touch once the walk has ended. At 2.8 he touches, since 2.8 ≤
        // 3.0; at 3.4 the crystal is marked unreachable.
        if (даль > ДОСТАЁТ) {
            // Ещё идёт к месту — ждём, пока дойдёт.
            if (!дошёл && who.trip() == trip && who.цельХода() != null) return;
            дошёл = true;
            if (даль > ДОШЁЛ_ДОСТАЁТ) {
                недостать(who, даль);
                return;
            }
        }
        // Crouching is re-applied every tick while near the crystal.
        who.присесть(true);

        if (who.field_6012 < тронетВ) return;
        // The next touch comes 25 to 49 ticks later.
        тронетВ = who.field_6012 + 25 + who.method_59922().method_43048(25);
        who.method_6104(class_1268.field_5808);
        звон(who, кристалл, 0.5f + who.method_59922().method_43057() * 1.5f);
        // He speaks only 400 ticks after the last remark that was said, and not while the bubble
        // is talking; a failed remark leaves фразаВ unchanged.
        if (who.field_6012 - фразаВ >= ФРАЗА_РАЗ_В && !who.bubble().говорит()) {
            who.смотретьПокаГоворит(точка, this);
            if (Remark.сказать(who, Lines.ШАХТА_ЖЕОДА_ИГРАЕТ, this)) фразаВ = who.field_6012;
        }
        // The touch time feeds следующий, which prefers crystals touched longest ago.
        трогал.put(кристалл, who.field_6012);

        // The third touch moves him to another crystal.
        if (++касаний >= ТРОГАЕТ_РАЗ) перейти(who);
    }

    @Override
    public void end(BoryaEntity who) {
        // Stops movement only if the current move is still the one this task sent.
        if (trip >= 0 && who.trip() == trip) who.stop();
        who.присесть(false);
        if (кристалл != null) Gaze.отпустить(who, class_243.method_24953(кристалл));
        // Clearing trip keeps a repeated end from stopping a move that another task later started.
        trip = -1;
        ты = null;
    }

    @Override
    public boolean done(BoryaEntity who) {
        return кончил || ты == null;
    }
}
