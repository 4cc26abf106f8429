/*
 * A task that walks Боря to the point from другойМир().куда(), with hurry, swimming and building
 * allowed. Each attempt stores the trip number from who.trip(). tick treats a changed number or a
 * missing цельХода as a stalled trip and starts a new attempt after СНОВА ticks. end stops
 * movement only if the current trip is still its own.
 */
package net.jalvetra.friend.task;

import java.util.Locale;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_2338;

/**
 * Из другого мира домой пешком: идёт к точке «куда», а если встал —
 * через 2 секунды пробует снова.
 */
final class WalkHomeTask implements Task {

    static final int RANK = 12;

    static final int СНОВА = 40; // 2 с

    private int trip = -1;
    private int стоит;

    @Override public String name() { return "домой пешком"; }

    @Override public String doing() {
        return "идёт домой пешком";
    }

    @Override public int rank() { return RANK; }

    @Override public boolean claims(BoryaEntity who) {
        return who.другойМир().домойПешком()
                && who.другойМир().куда() != null
                && !who.method_6113() && !who.вОбмороке()
                && !who.ordered();
    }

    @Override public void begin(BoryaEntity who) {
        trip = -1;
        стоит = 0;
        пойти(who);
    }

    private void пойти(BoryaEntity who) {
        class_2338 куда = who.другойМир().куда();
        // With no target the old trip number stays, so tick keeps retrying every СНОВА ticks until
        // a target appears.
        if (куда == null) return;
        who.hurry(true);
        who.вплавь(true);
        // Домой — через всё: бегом, вплавь и строя.
        who.строить(true);
        who.sendTo(куда);
        // Read after sendTo so it identifies the trip just started.
        trip = who.trip();
        McFriend.LOGGER.info("Боря: иду домой пешком — {}, {} бл",
                куда.method_23854(),
                String.format(Locale.ROOT, "%.0f",
                        Math.sqrt(куда.method_19770(who.method_19538()))));
    }

    @Override public void tick(BoryaEntity who) {
        // Ещё идёт — ждём; встал — через СНОВА тиков новая попытка.
        if (who.trip() == trip && who.цельХода() != null) {
            стоит = 0;
            return;
        }
        // Counts only stalled ticks in a row; any tick with the own trip still moving sets it back
        // to zero.
        if (++стоит >= СНОВА) {
            стоит = 0;
            пойти(who);
        }
    }

    @Override public void end(BoryaEntity who) {
        // A trip started by something else is left running.
        if (trip >= 0 && who.trip() == trip) who.stop();
        trip = -1;
    }

    @Override public boolean done(BoryaEntity who) {
        // Пока просят идти домой пешком.
        return !who.другойМир().домойПешком();
    }
}
