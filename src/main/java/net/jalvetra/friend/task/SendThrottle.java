/*
 * Limits how often Боря is sent on a route. пора allows a new send only when at least НЕ_ЧАЩЕ
 * ticks have passed since the last mark, and either the trip started here is over or the target
 * moved more than сдвиг from the remembered point. к and кТебе run that check, send or retarget,
 * then record the tick, trip id and target through послал; сброс restores the starting state.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_2338;
import net.minecraft.class_243;

/**
 * Не даёт слать Борю в путь слишком часто: не чаще НЕ_ЧАЩЕ тиков
 * и заново только если ход кончился или цель сдвинулась.
 */
public final class SendThrottle {
    static final int НЕ_ЧАЩЕ = 20;
    static final double ВЕЩЬ = 1.5;
    static final double ТЫ = 2.0;

    /**
     * Starting far in the past makes the first пора pass the tick check: at tick 5, 5 -
     * (-0x40000000) is far above 20.
     */
    private int послалВ = -0x40000000;
    private int trip = -1;
    private class_243 где;

    public void сброс() {
        послалВ = -0x40000000;
        trip = -1;
        где = null;
    }

    /** Ход, начатый здесь, ещё идёт. */
    public boolean идёт(BoryaEntity who) {
        // The trip id taken at send time must still equal who.trip(), so any later send elsewhere
        // makes this false.
        return trip >= 0 && who.trip() == trip && who.цельХода() != null;
    }

    public boolean пора(BoryaEntity who, class_243 цель, double сдвиг) {
        if (who.field_6012 - послалВ < НЕ_ЧАЩЕ) return false;
        // Example: sent at tick 100, it returns false at tick 115 whatever happens; at tick 125
        // with the trip still running it returns true only if the target moved more than сдвиг.
        return !идёт(who) || где == null || где.method_1022(цель) > сдвиг;
    }

    /** Только отметка времени; trip и точку не трогает. */
    public void отметить(BoryaEntity who) { послалВ = who.field_6012; }

    public void послал(BoryaEntity who, class_243 цель) {
        послалВ = who.field_6012;
        trip = who.trip();
        где = цель;
    }

    /** Послать в куда, если пора; цель запоминается для следующей проверки. */
    public boolean к(BoryaEntity who, class_2338 куда,
                     class_243 цель, double сдвиг) {
        if (!пора(who, цель, сдвиг)) return false;
        // The send is recorded even when sendTo returns false, so a failed send also waits НЕ_ЧАЩЕ
        // ticks before the next try.
        boolean пошёл = who.sendTo(куда);
        послал(who, цель);
        return пошёл;
    }

    /** К тебе: идущий ход сперва пробует перецелить, иначе шлёт заново. */
    public void кТебе(BoryaEntity who, class_2338 куда, class_243 ты,
                      double сдвиг) {
        if (!пора(who, ты, сдвиг)) return;
        // Retargeting is only tried on a running trip; if it returns false, a fresh send is made
        // instead.
        if (!идёт(who) || !who.перецелиться(куда, false))
            who.sendTo(куда);
        послал(who, ты);
    }
}
