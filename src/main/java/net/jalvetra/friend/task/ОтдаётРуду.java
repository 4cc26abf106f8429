/*
 * Carries ore found underground to the player and hands it over once within reach. begin picks the
 * recipient and notes the start tick, tick keeps re-planning a walk through Посылка toward a
 * standable block next to the player, and handing over through подЗемлёй().отдать ends the task.
 * It also ends when the recipient is gone or dead or after ДОЛЬШЕ ticks, and end stops only the
 * walk this task started.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1657;
import net.minecraft.class_2338;

/** Несёт найденную руду тебе и отдаёт в руки. */
public final class ОтдаётРуду implements Task {
    static final int RANK = 11;
    /** Настолько близко — отдал, кончили.
     */
    static final double БЛИЖЕ = 2.5;
    /** Не дошёл — не вечно ждём. */
    static final int ДОЛЬШЕ = 300;

    private class_1657 ты;
    /**
     * Tick count at begin, measured against ДОЛЬШЕ in done.
     */
    private int с;
    private final SendThrottle посылка = new SendThrottle();
    /**
     * Id of the walk this task started, -1 when none.
     */
    private int trip = -1;
    private boolean кончил;

    @Override
    public String name() {
        return "отдаёт твою руду";
    }

    @Override
    public String doing() {
        return "несёт тебе руду";
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public boolean claims(BoryaEntity who) {
        // Уже идёт — держим, пока не кончили.
        if (who.tasks().current() == this) {
            return !кончил;
        }
        return who.подЗемлёй().пораОтдать(who) && Cave.свободен(who);
    }

    @Override
    public void begin(BoryaEntity who) {
        ты = Cave.тыДляРуды(who);
        с = who.field_6012;
        посылка.сброс();
        trip = -1;
        // No recipient means the task is finished immediately.
        кончил = ты == null;
    }

    @Override
    public void tick(BoryaEntity who) {
        if (кончил || ты == null) {
            return;
        }
        // Дотянулись рукой.
        if (who.method_5739(ты) <= БЛИЖЕ) {
            who.stop();
            Gaze.at(who, ты.method_33571());
            who.подЗемлёй().отдать(who, ты);
            кончил = true;
            return;
        }
        // Re-plans only when посылка.пора allows for the player's current position, not every
        // tick.
        if (посылка.пора(who, ты.method_19538(), 2.0)) {
            // Ближайший проходимый блок рядом с тобой, иначе прямо к тебе.
            class_2338 к = Spots.near(who.method_37908(), Spots.of(who.method_37908()), ты.method_24515(), 1, 2,
                    2, 2, who.method_24515(), who.method_17682());
            посылка.кТебе(who, к != null ? к : ты.method_24515(), ты.method_19538(), 2.0);
            // Saves the walk id so end can tell this walk from one started later.
            trip = who.trip();
        }
    }

    @Override
    public boolean done(BoryaEntity who) {
        // For example, begun at tick 1000, it gives up once the count passes 1300.
        return кончил || ты == null || !ты.method_5805() || who.field_6012 - с > ДОЛЬШЕ;
    }

    @Override
    public void end(BoryaEntity who) {
        // Останавливаем только свой поход.
        if (trip >= 0 && who.trip() == trip) {
            who.stop();
        }
        Gaze.отпустить(who, ты != null ? ты.method_33571() : null);
        ты = null;
        trip = -1;
    }
}
