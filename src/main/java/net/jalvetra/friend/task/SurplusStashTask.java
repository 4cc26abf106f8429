/*
 * Takes surplus to a chest while the bot is idle at its own home. claims accepts only when the
 * current task is none, NothingToDo or HomeIdle, and checks at most every LOOK_INTERVAL ticks. It
 * needs a home, the bot at it, BagKeeper.мест of at least 9 and a chest within ДАЛЬ, and it keeps
 * that chest in targetChest. begin hands the chest to walk and clears it, and tick waits for
 * ГОТОВО or НЕ_ДОШЁЛ. end stops and closes walk and reports unloading only when something was
 * stored.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Кладёт лишнее в сундук, когда бот у своего дома и без дела,
 * а лишнего набралось хотя бы на 9 мест.
 */
public final class SurplusStashTask implements Task {

    static final int RANK = 1;
    static final int LOOK_INTERVAL = 20; // ~1 s

    /**
     * Сундук не нашёлся — столько тиков не ищем снова.
     */
    static final int НЕТ_СУНДУКА = 180;

    static final double ДАЛЬ = 64.0;

    private final ChestUnloadTrip walk = new ChestUnloadTrip(ДАЛЬ);

    /** Сундук, найденный в claims; сбрасывается в begin. */
    private class_2338 targetChest;

    private long lastLookTick = Long.MIN_VALUE / 2;
    private boolean finished;

    @Override public String name() { return "кладёт лишнее в сундук"; }
    @Override public int rank() { return RANK; }

    @Override
    public String doing() {
        return walk.сундук() == null ? "" : "сундук " + walk.сундук().method_23854();
    }

    @Override
    public boolean claims(BoryaEntity бот) {
        // While running, it keeps claiming until finished is set.
        if (бот.tasks().current() == this) return !finished;
        if (бот.ordered() || бот.method_6113() || бот.method_5799() || бот.вОбмороке()
                || !(бот.method_37908() instanceof class_3218 мир)) return false;
        var сейчас = бот.tasks().current();
        if (сейчас != null && !(сейчас instanceof NothingToDo)
                && !(сейчас instanceof HomeIdle)) return false;
        long t = мир.method_8510();
        // Between checks, the last result stands, so a chest found a few ticks ago still claims.
        if (t - lastLookTick < LOOK_INTERVAL) return targetChest != null;
        lastLookTick = t;
        // Cleared before each new check so that a stale chest is never reused.
        targetChest = null;
        if (бот.дом().дом() == null) return false;
        // Только у своего дома и когда лишнего хотя бы на 9 мест.
        if (!бот.запасБлоков().уСвоегоДома(бот)) return false;
        if (BagKeeper.мест(бот) < 9) return false;
        targetChest = бот.инвентарь().сундук(бот, мир, ДАЛЬ);
        // With no chest, lastLookTick moves 180 ticks ahead, so the next check waits 200 ticks in
        // all.
        if (targetChest == null) lastLookTick = t + НЕТ_СУНДУКА;
        return targetChest != null;
    }

    @Override
    public void begin(BoryaEntity бот) {
        finished = false;
        long t = бот.method_37908().method_8510();
        // Without a chest from claims, the task ends at once.
        if (targetChest == null) { finished = true; return; }
        McFriend.LOGGER.info("Боря: инвентарь — лишнего {} мест, несу в сундук {}",
                BagKeeper.мест(бот), targetChest.method_23854());
        walk.начать(бот, targetChest, t);
        targetChest = null;
    }

    @Override
    public void tick(BoryaEntity бот) {
        if (finished) return;
        if (!(бот.method_37908() instanceof class_3218 мир)) return;
        long t = мир.method_8510();
        switch (walk.тик(бот, мир, t)) {
            // There is no trip back here; reaching ГОТОВО ends the task.
            case ГОТОВО -> finished = true;
            case НЕ_ДОШЁЛ -> { бот.инвентарь().неДошёл(t); finished = true; }
            default -> {}
        }
    }

    @Override
    public boolean done(BoryaEntity бот) { return finished; }

    @Override
    public void end(BoryaEntity бот) {
        walk.стоп(бот);
        if (бот.method_37908() instanceof class_3218 мир) walk.закрыть(мир);
        // Разгрузился, только если что-то положил.
        if (walk.положено > 0) бот.инвентарь().разгрузился();
        // Reset so the next run counts only its own deposits.
        walk.положено = 0;
        // Следующая проверка — не раньше чем через LOOK_INTERVAL.
        lastLookTick = бот.method_37908().method_8510();
    }
}
