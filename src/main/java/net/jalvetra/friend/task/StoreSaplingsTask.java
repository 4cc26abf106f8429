/*
 * Moves every sapling from the bag into a chest that has room near home, when the grove neither
 * needs finishing nor is due for planting. claims is throttled to one full check per CHECK_EVERY
 * ticks, but a held grove is re-checked every call. claims picks the chest and begin hands it to
 * ChestVisit. tick runs that visit until it leaves ИДЁТ.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Относит саженцы из сумки в сундук, когда досаживать и сажать рощу не время.
 */
public final class StoreSaplingsTask implements Task {

    static final int RANK = 1;
    public static final String ИМЯ = "кладёт саженцы в сундук";
    static final int CHECK_EVERY = 40;

    private class_2338 chosen;
    private boolean finished;
    /**
     * Halved so the subtraction in claims cannot overflow, and the first check always runs.
     */
    private long lastLook = Long.MIN_VALUE / 2;
    private final ChestVisit chest = new ChestVisit();

    @Override public String name() { return ИМЯ; }
    @Override public int rank() { return RANK; }

    @Override public boolean claims(BoryaEntity e) {
        if (e.tasks().current() == this) return !finished;
        if (!(e.method_37908() instanceof class_3218 w) || !Grove.свободен(e)) return false;
        long now = w.method_8510();
        Grove grove = e.роща();
        // A held grove also lifts the requirement, checked just below, of being at one's own home.
        boolean alongside = grove.держит(now);
        if (now - lastLook < CHECK_EVERY && !alongside) return chosen != null;
        lastLook = now;
        chosen = null;
        HomeMemory.Home home = e.дом().дом();
        /* Нужен дом, саженцы в сумке и либо придержанная роща, либо быть у своего дома. */
        if (home == null || Grove.вМешке(e) == 0
                || !(alongside || e.запасБлоков().уСвоегоДома(e))) return false;
        // Saplings stay in the bag whenever the grove still needs them, either to finish planting
        // or because it is time to plant.
        if (grove.досадитьЕщё(w) || grove.пораСажать(w, e)) return false;
        chosen = Grove.сундукСМестом(w, e, home);
        return chosen != null;
    }

    @Override public void begin(BoryaEntity e) {
        finished = chosen == null;
        e.роща().отпустить();
        if (!finished) {
            chest.начать(e, chosen);
            McFriend.LOGGER.info("Боря: роща — несу {} саженцев в сундук {}",
                    Grove.вМешке(e), chosen.method_23854());
        }
        // Clearing the choice makes a repeat claims call inside the throttle window return false.
        chosen = null;
    }

    @Override public void tick(BoryaEntity e) {
        if (finished || !(e.method_37908() instanceof class_3218 w)) return;
        ChestVisit.ChestStatus took = chest.тик(w, e,
                box -> Box.move(e.bag(), box, Grove::саженец, Integer.MAX_VALUE));
        if (took == ChestVisit.ChestStatus.ИДЁТ) return;
        McFriend.LOGGER.info("Боря: роща — саженцы в сундук: {}, с собой осталось {}",
                took == ChestVisit.ChestStatus.ГОТОВО ? "положил" : "не дошёл",
                Grove.вМешке(e));
        // The task ends whether the chest was reached or not. The log records which happened.
        finished = true;
    }

    @Override public boolean done(BoryaEntity e) { return finished; }

    @Override public void end(BoryaEntity e) {
        if (e.method_37908() instanceof class_3218 w) {
            chest.закрыть(w);
            // Unlike GroveTask, this always restarts the throttle, so the next full check waits 40
            // ticks.
            lastLook = w.method_8510();
        }
        chest.стоп(e);
        finished = false;
    }

    @Override public String doing() {
        return chest.сундук() == null ? "" : "к сундуку " + chest.сундук().method_23854();
    }
}
