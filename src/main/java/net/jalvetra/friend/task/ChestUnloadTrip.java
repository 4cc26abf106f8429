/*
 * Runs one unloading trip over up to СУНДУКОВ chests and is driven by тик every tick, which
 * returns ИДЁТ, ГОТОВО or НЕ_ДОШЁЛ. For each chest it walks until within reach through подойти,
 * stops and opens the lid, waits У_СУНДУКА ticks, puts excess in through BagKeeper, waits again
 * and closes. следующий then picks another chest while excess remains. Walking goes through
 * BoryaEntity.sendTo and is tracked by trip number, with re-sends limited to one per 20 ticks. The
 * caller must call начать first and закрыть when dropping the trip, because a lid opened here
 * stays open until закрыть.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Поход к сундуку, чтобы выложить лишнее: идёт к нему, открывает, кладёт лишнее и закрывает. Если
 * лишнее ещё осталось — идёт к следующему, не больше {@link #СУНДУКОВ} за поход.
 */
final class ChestUnloadTrip {

    enum Status {
        /** Ещё идёт или стоит у сундука. */
        ИДЁТ,
        /** Закончил: сундуков больше нет или лишнее выложено. */
        ГОТОВО,
        /** До сундука не дошёл: вышло время или несколько раз не удалось послать. */
        НЕ_ДОШЁЛ,
    }

    /** Сколько тиков даётся дойти до сундука. */
    static final int ДОЙТИ_ДОЛЬШЕ = 60 * 20;
    /** Столько тиков стоит у открытого сундука перед тем, как класть, и после. */
    static final int У_СУНДУКА = 10;
    /** Сколько сундуков обходит за один поход. */
    static final int СУНДУКОВ = 4;

    /**
     * Search radius for follow-up chests, fixed for the whole trip.
     */
    private final double даль;
    private class_2338 сундук;
    /** Сундук, крышку которого он держит поднятой, — его закрыть, куда бы мы ни делись. */
    private class_2338 открыт;
    private boolean уСундука;
    private boolean переложил;
    /**
     * Tick before which the standing pauses at the chest keep returning ИДЁТ.
     */
    private long паузаДо;
    /**
     * When walking to the current chest began; this is the start point for the ДОЙТИ_ДОЛЬШЕ
     * timeout.
     */
    private long шагС;

    /** Номер похода, заказанного через {@link BoryaEntity#sendTo}; {@code -1}, пока ничего не заказано. */
    private int trip = -1;
    /** Куда послан последний поход. */
    private class_2338 послан;
    /** Когда можно посылать снова. */
    private long идтиНеРаньше;
    /** Сколько раз не вышло дойти: на третий сдаётся. */
    private int неВышло;
    /** Расстояние до цели при прошлой посылке. */
    private double дальПослал = Double.MAX_VALUE;
    /** Сколько сундуков прошёл за этот поход. */
    private int сундуков;
    /** Сколько всего положил по дороге, по всем сундукам. */
    int положено;

    ChestUnloadTrip(double даль) {
        this.даль = даль;
    }

    /**
     * Resets everything for a new chest, including the chest and item counters, which следующий
     * restores afterwards. открыт is left as is.
     */
    void начать(BoryaEntity who, class_2338 сундук, long сейчас) {
        this.сундук = сундук;
        шагС = сейчас;
        уСундука = false;
        переложил = false;
        trip = -1;
        послан = null;
        идтиНеРаньше = 0;
        неВышло = 0;
        дальПослал = Double.MAX_VALUE;
        сундуков = 1;
        положено = 0;
    }

    class_2338 сундук() {
        return сундук;
    }

    Status тик(BoryaEntity who, class_3218 мир, long сейчас) {
        // A chest that has gone is skipped rather than failing the trip.
        if (!BagKeeper.цел(мир, сундук)) {
            return следующий(who, мир, сейчас) ? Status.ИДЁТ : Status.ГОТОВО;
        }
        if (!уСундука) {
            if (!подойти(who, сундук, 1.8)) {
                // 60 * 20 is one minute at 20 ticks per second; three failed sends also end the
                // walk.
                if (сейчас - шагС > ДОЙТИ_ДОЛЬШЕ || неВышло >= 3) {
                    McFriend.LOGGER.info("Боря: инвентарь — до сундука {} не дошёл",
                            сундук.method_23854());
                    return Status.НЕ_ДОШЁЛ;
                }
                return Status.ИДЁТ;
            }
            // Stops the walk only if the current trip is still ours.
            стоп(who);
            Box.open(мир, сундук);
            // Remembered so that закрыть can shut this lid even if the caller drops the trip.
            открыт = сундук;
            Gaze.глазами(who, class_243.method_24953(сундук));
            уСундука = true;
            паузаДо = сейчас + У_СУНДУКА;
            return Status.ИДЁТ;
        }
        // пока стоит у сундука, смотрит на него
        Gaze.глазами(who, class_243.method_24953(сундук));
        if (сейчас < паузаДо) {
            return Status.ИДЁТ;
        }
        if (!переложил) {
            class_1263 ящик = Box.at(мир, сундук);
            // A missing container counts as zero items put.
            int n = ящик == null ? 0 : BagKeeper.положить(who, ящик);
            положено += n;
            McFriend.LOGGER.info("Боря: инвентарь — положил лишнее в сундук {}: {} шт., лишнего осталось мест {}",
                    сундук.method_23854(), n, BagKeeper.мест(who));
            who.method_6104(class_1268.field_5808);
            переложил = true;
            паузаДо = сейчас + У_СУНДУКА;
            return Status.ИДЁТ;
        }
        закрыть(мир);
        // лишнее ещё осталось — к следующему сундуку
        return следующий(who, мир, сейчас) ? Status.ИДЁТ : Status.ГОТОВО;
    }

    /**
     * Если лишнее ещё осталось и пройдено меньше {@link #СУНДУКОВ} сундуков, начинает путь к
     * следующему, сохраняя счёт сундуков и положенного.
     */
    private boolean следующий(BoryaEntity who, class_3218 мир, long сейчас) {
        // The counter starts at 1 for the first chest, so after the fourth chest сундуков is 4 and
        // the trip ends.
        if (сундуков >= СУНДУКОВ || BagKeeper.мест(who) == 0) {
            return false;
        }
        class_2338 другой = BagKeeper.сундук(who, мир, даль);
        if (другой == null) {
            return false;
        }
        // начать zeroes both counters, so they are saved and restored around it; leaving chest 2
        // makes the counter 3.
        int было = сундуков;
        int положено = this.положено;
        начать(who, другой, сейчас);
        сундуков = было + 1;
        this.положено = положено;
        return true;
    }

    /**
     * Говорит, на месте ли он у {@code куда}; если нет — посылает туда, когда прошлый поход кончился
     * или шёл к другой цели, но не чаще раза в 20 тиков.
     */
    boolean подойти(BoryaEntity who, class_2338 куда, double близко) {
        // Distance is measured on x/z to the block centre; the vertical gap must stay below 2.5
        // blocks.
        double dx = who.method_23317() - (куда.method_10263() + 0.5);
        double dz = who.method_23321() - (куда.method_10260() + 0.5);
        if (Math.hypot(dx, dz) <= близко && Math.abs(who.method_23318() - куда.method_10264()) < 2.5) {
            return true;
        }
        // True while the entity's current trip number still matches the one sent from here.
        boolean идёт = trip >= 0 && who.trip() == trip;
        // цель сменилась с прошлой посылки
        boolean ушла = послан == null || послан.method_10262(куда) > 9;
        long сейчас = who.method_37908().method_8510();
        if ((!идёт || ушла) && сейчас >= идтиНеРаньше) {
            // прошлый поход кончился, а ближе не стало — считается неудачей
            double даль = Math.hypot(dx, dz);
            // A failure is counted when the previous trip ended at the same target without coming
            // at least 1 block closer. Sent from 10 blocks and now at 9.5 counts as one failure.
            if (!идёт && !ушла && trip >= 0 && даль > дальПослал - 1) {
                неВышло++;
            }
            // A refused sendTo counts as a failure too.
            if (who.sendTo(куда)) {
                trip = who.trip();
                // Stored as an immutable copy for later comparisons.
                послан = куда.method_10062();
            } else {
                неВышло++;
            }
            // Distance and the 20-tick limit are updated on every attempt, whether it succeeded or
            // not.
            дальПослал = даль;
            идтиНеРаньше = сейчас + 20;
        }
        return false;
    }

    /** Сбрасывает поход и отсчёт времени, чтобы послать к сундуку заново. */
    void заново(long сейчас) {
        // Unlike начать, this keeps the chest, the counters and the standing state; only the
        // walking record and the timeout start over.
        trip = -1;
        послан = null;
        идтиНеРаньше = 0;
        неВышло = 0;
        дальПослал = Double.MAX_VALUE;
        шагС = сейчас;
    }

    /** Не вышло ли дойти: время вышло или три неудачи. */
    boolean неВышло(long сейчас) {
        return сейчас - шагС > ДОЙТИ_ДОЛЬШЕ || неВышло >= 3;
    }

    void стоп(BoryaEntity who) {
        // Stops the entity only while it is still on our trip, so a trip ordered elsewhere is left
        // alone.
        if (trip >= 0 && who.trip() == trip) {
            who.stop();
        }
        trip = -1;
    }

    void закрыть(class_3218 мир) {
        if (открыт != null) {
            Box.close(мир, открыт);
            открыт = null;
        }
    }
}
