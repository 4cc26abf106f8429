/*
 * While he grumbles at a player or waits for change to be handed back, this task stands looking at
 * that player. When сдачиДогоняет allows it, the task chases the player with hurry set, and stops
 * chasing when that no longer holds. кто keeps whoever was last looked at, so end releases the
 * eyes only if they are still on that player.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1657;
import net.minecraft.class_2338;

/**
 * Ворчит на тебя: стоит и смотрит на тебя, а если ждёт сдачи — догоняет.
 */
public final class Grumble implements Task {

    static final int RANK = 1;

    private class_1657 кто;
    /** Бежит за тобой. */
    private boolean догоняет;
    private class_2338 куда;
    /** Тик, когда послал в последний раз; чаще чем раз в 10 тиков путь не меняет. */
    private int послалВ;

    @Override
    public String name() {
        return "ворчит на тебя";
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public boolean claims(BoryaEntity who) {
        // The task also ends when both conditions clear.
        return (who.ворчитНа() != null || who.сдачиЖдут()) && !who.method_6113();
    }

    @Override
    public void begin(BoryaEntity who) {
        кто = who.ворчитНа();
        who.stop();
    }

    @Override
    public void tick(BoryaEntity who) {
        // ворчитНа takes priority; otherwise the player owed change is used.
        class_1657 ты = who.ворчитНа() != null ? who.ворчитНа() : who.сдачиКому();
        if (ты != null) {
            кто = ты;
            Gaze.глазами(who, ты);
        }
        // Догоняет, только если ушёл от прошлой цели дальше полутора блоков.
        if (who.сдачиДогоняет() && ты != null && !who.шахта().нельзяЗаТобой()) {
            class_2338 где = ты.method_24515();
            // A new sendTo happens when no chase is running yet, or when at least 10 ticks have
            // passed and the player has moved more than 1.5 blocks, which is 2.25 squared, from
            // the last target cell.
            if (!догоняет
                || who.field_6012 - послалВ >= 10 && где.method_10262(куда) > 2.25) {
                who.hurry(true);
                who.sendTo(где);
                догоняет = true;
                куда = где;
                послалВ = who.field_6012;
            }
        } else if (догоняет) {
            стоп(who);
        }
    }

    /** Перестаёт догонять. */
    private void стоп(BoryaEntity who) {
        who.hurry(false);
        who.stop();
        догоняет = false;
        куда = null;
    }

    @Override
    public void end(BoryaEntity who) {
        if (догоняет) {
            стоп(who);
        }
        Gaze.отпустить(who, кто);
        кто = null;
    }

    @Override
    public boolean done(BoryaEntity who) {
        return who.ворчитНа() == null && !who.сдачиЖдут();
    }
}
