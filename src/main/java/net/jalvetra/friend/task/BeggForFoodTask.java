/*
 * A hungry Боря with no food of his own begs from a nearby player who is eating. claims requires a
 * server world, the state checks on who, no pending or given piece, an interruptible current task,
 * HungerTask saying he would ask, and кто finding an eating player in sight within РЯДОМ. begin
 * speaks once and records the request. tick keeps him looking, walks him closer when you are more
 * than 3 blocks away, and counts ticks since you stopped eating, which done compares with ПОСЛЕ.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Боря голоден, своей еды нет, а ты ешь рядом — подходит, смотрит
 * и просит кусочек.
 */
public final class BeggForFoodTask implements Task {
    static final int RANK = 11;
    /** Радиус поиска того, кто ест. */
    static final double РЯДОМ = 8.0;
    /** Ближе этого останавливается. */
    static final double ПОДОЙТИ = 2.5;
    static final int ПОСЛЕ = 30; // тиков после того, как ты перестал есть

    private class_1657 ты;
    private int неЕшьС = -1;
    private boolean идёт;
    private class_2338 куда;
    private int послалВ;

    @Override public String name() { return "просит кусочек"; }
    @Override public int rank() { return RANK; }
    @Override public String doing() {
        return идёт ? "подходит к тебе" : "смотрит, как ты ешь";
    }

    @Override
    public boolean claims(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир)
                || who.method_6113() || who.вОбмороке()
                || who.погиб() || who.злится()) return false;
        if (who.голод().ждётОтвета()
                || who.голод().кусочекДали() != null) return false;
        // Только когда ничем важным не занят.
        Task t = who.tasks().current();
        // Only no task, NothingToDo, HomeIdle, WaitAtEntrance or Follow may be interrupted; any
        // other current task keeps priority.
        if (t != null && !(t instanceof NothingToDo)
                && !(t instanceof HomeIdle)
                && !(t instanceof WaitAtEntrance) && !(t instanceof Follow))
            return false;
        return HungerTask.просилБыКусочек(who, HungerTask.сытость(who))
                && кто(who, мир) != null;
    }

    private static class_1657 кто(BoryaEntity who,
                                  class_3218 мир) {
        // Only the one player returned by method_18460 within РЯДОМ is checked; if that player is
        // not eating or not in sight, no other player is tried.
        class_1657 ты = мир.method_18460(who, РЯДОМ);
        if (ты == null || ты.method_7325() || !ты.method_5805()) return null;
        if (!HungerTask.тыЕшь(ты) || !who.method_6057(ты)) return null;
        return ты;
    }

    @Override
    public void begin(BoryaEntity who) {
        class_3218 мир = (class_3218) who.method_37908();
        ты = кто(who, мир);
        неЕшьС = -1; идёт = false; куда = null; послалВ = 0;
        if (ты == null) return;
        long сейчас = мир.method_8510();
        // Кусочек отмечается, только если реплика сказана.
        if (who.голод().можноКусочек(сейчас)
                && Remark.сказать(who, Lines.ЕДА_ТЫ_ЕШЬ, this))
            who.голод().кусочек(ты.method_5667(), сейчас);
        McFriend.LOGGER.info("Боря: ты ешь, а я голоден и своей еды нет"
                + " — подхожу, смотрю, прошу кусочек");
    }

    @Override
    public void tick(BoryaEntity who) {
        if (ты == null || !(who.method_37908() instanceof class_3218 мир)) return;
        Gaze.глазами(who, ты);
        // Отсчёт с того тика, как ты перестал есть.
        if (HungerTask.тыЕшь(ты)) неЕшьС = -1;
        else if (неЕшьС < 0) неЕшьС = who.field_6012;
        // Сам в укрытии, а у тебя дождь — к тебе не идёт.
        boolean подКрышей = who.погода().вУкрытии()
                && мир.method_8520(ты.method_24515().method_10084());
        double до = who.method_5739(ты);
        // Walking starts only beyond 3 blocks and stops at ПОДОЙТИ, so between 2.5 and 3 blocks he
        // neither starts nor stops.
        if (до > 3.0 && !подКрышей) {
            // Шлёт заново не чаще раза в 10 тиков и только если ты сдвинулся.
            var куд = ты.method_24515();
            // && binds tighter than ||, so the first send happens at once; a resend needs 10 ticks
            // and your block to have moved more than 1.5 blocks (squared distance 2.25).
            if (!идёт || who.field_6012 - послалВ >= 10
                    && куд.method_10262(куда) > 2.25) {
                who.sendTo(куд); идёт = true; куда = куд; послалВ = who.field_6012;
            }
        } else if (идёт && (до <= ПОДОЙТИ || подКрышей)) {
            who.stop(); идёт = false; куда = null;
        }
    }

    @Override
    public boolean done(BoryaEntity who) {
        // Also ends if you change worlds or go beyond 16 blocks; with ПОСЛЕ 30, stopping eating at
        // tick 200 ends it at tick 231.
        if (ты == null || !ты.method_5805() || ты.method_7325()
                || ты.method_37908() != who.method_37908()) return true;
        // Поделился, ждёт ответа, ты далеко, просить уже незачем
        // или ты давно не ешь.
        return who.голод().кусочекДали() != null
                || who.голод().ждётОтвета()
                || who.method_5739(ты) > 16.0
                || !HungerTask.просилБыКусочек(who, HungerTask.сытость(who))
                || (неЕшьС >= 0 && who.field_6012 - неЕшьС > ПОСЛЕ);
    }

    @Override
    public void end(BoryaEntity who) {
        // Movement is stopped only if he was still walking toward you.
        if (идёт) { who.stop(); идёт = false; }
        Gaze.отпустить(who, ты);
        ты = null; куда = null;
    }
}
