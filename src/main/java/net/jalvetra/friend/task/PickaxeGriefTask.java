/*
 * Keeps Borya standing still and staring at where the hand was after the mistress's pickaxe
 * breaks, for as long as the pickaxe state's грустьДо lies ahead. Every tick it repeats the stop
 * and the look. It ends once that time has passed and he has finished speaking, or when 120 ticks
 * have passed since it began; ending resets грустьДо and releases the gaze.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Кирка хозяйки сломалась — Боря стоит и грустит, глядя туда, где была рука.
 */
public final class PickaxeGriefTask implements Task {
    static final int RANK = 12;
    static final long НЕ_МЕНЬШЕ = 60;
    /** Дольше этого не ждёт, пока договорит. */
    static final long НЕ_ДОЛЬШЕ = 120;
    private long с;
    private boolean кончил;
    /** Куда он смотрит, пока грустит. */
    private class_243 рука;

    @Override
    public String name() { return "грустит о кирке хозяйки"; }

    @Override
    public int rank() { return RANK; }

    @Override
    public boolean claims(BoryaEntity who) {
        // While running, only кончил releases the claim. Otherwise it starts only while грустьДо
        // is ahead of world time and method_5799 is false.
        if (who.tasks().current() == this) return !кончил;
        return who.method_37908() instanceof class_3218 мир
                && (who.кирка().грустьДо > мир.method_8510()
                && !who.method_5799());
    }

    @Override
    public void begin(BoryaEntity who) {
        с = who.method_37908().method_8510();
        кончил = false;
        who.stop();
        рука = LearnMiningTask.гдеРука(who);
        who.eyes().смотреть(рука, false);
        McFriend.LOGGER.info("Боря: кирка хозяйки сломалась — стою, грущу");
    }

    @Override
    public void tick(BoryaEntity who) {
        long сейчас = who.method_37908().method_8510();
        who.stop();
        who.eyes().смотреть(рука, false);
        // грусть вышла и он договорил — или говорит уже слишком долго
        if (сейчас >= who.кирка().грустьДо
                && (!who.bubble().говорит() || сейчас - с >= НЕ_ДОЛЬШЕ)) кончил = true;
    }

    @Override
    public boolean done(BoryaEntity who) { return кончил; }

    @Override
    public void end(BoryaEntity who) {
        // Setting -1 keeps claims from firing again for the same breakage.
        who.кирка().грустьДо = -1;
        if (рука != null) Gaze.отпустить(who, рука);
        рука = null;
        McFriend.LOGGER.info("Боря: погрустил о кирке хозяйки {} с", (who.method_37908().method_8510() - с) / 20);
    }
}
