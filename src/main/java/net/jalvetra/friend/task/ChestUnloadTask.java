/*
 * Sends the bot to a chest to unload, either for an inventory request no older than 40 ticks or on
 * its own while it follows the owner with a full bag. claims picks the chest and stores it with
 * the request in targetChest and request. begin copies them into walk, hurry and item and then
 * clears them, so begin must follow a successful claims. tick drives walk until ГОТОВО or
 * НЕ_ДОШЁЛ, and if the request carried an item it switches step to НАЗАД to walk back and pull it
 * in. end stops and closes walk, reports unloading only when something was stored, and starts the
 * follow cooldown.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Идёт разгрузиться в сундук: по свежему запросу инвентаря или сам, когда
 * ходит за хозяином и сумка забита. Если в запросе есть вещь, которая не
 * влезла, после сундука возвращается за ней.
 *
 * <p>Логика похода — {@link ChestUnloadTrip}.
 */
public final class ChestUnloadTask implements Task {

    static final int RANK = 12;
    /**
     * Minimum ticks between the bag checks made while following; when no chest is found, the next
     * check is pushed a further 80 ticks out.
     */
    static final int LOOK_INTERVAL = 20;
    /**
     * Range of the initial walk and the furthest the leftover item may be for goBack to return for
     * it; begin replaces walk with one built for 32.0 or the request's даль.
     */
    static final double MAX_RANGE = 64.0;
    /**
     * Сколько тиков после похода, начатого из {@link Follow}, не идём снова.
     */
    static final long FOLLOW_COOLDOWN_TICKS = 600L;

    private ChestUnloadTrip walk = new ChestUnloadTrip(MAX_RANGE);
    /** Идёт к сундуку или назад за вещью. */
    private enum Step { К_СУНДУКУ, НАЗАД }
    /**
     * Null outside a run; begin sets К_СУНДУКУ and end clears it.
     */
    private Step step;

    private class_2338 targetChest;
    /**
     * Запрос, по которому пошли; null — пошёл сам, пока ходил за хозяином.
     */
    private ItemPickupTask.ItemRequest request;

    /**
     * Спешить: пошёл сам или запрос пришёл с кнопкой.
     */
    private boolean hurry;
    /**
     * Пошёл сам, без запроса, во время {@link Follow}.
     */
    private boolean followingMe;

    /**
     * Вещь из запроса, за которой вернуться после сундука.
     */
    private class_1542 item;

    /** Когда в последний раз смотрели, не пора ли разгрузиться. */
    private long lastLookTick = Long.MIN_VALUE / 2;
    /** Когда закончился поход, начатый из {@link Follow}. */
    private long followEndedTick = Long.MIN_VALUE / 2;

    private boolean finished;

    @Override public String name() { return "идёт разгрузиться"; }
    @Override public int rank() { return RANK; }

    @Override
    public String doing() {
        if (step == Step.НАЗАД) return "назад за вещью";
        return walk.сундук() == null ? "" : "к сундуку " + walk.сундук().method_23854();
    }

    /**
     * Берётся за дело по свежему запросу инвентаря, если текущее дело можно
     * прервать, либо сам, когда ходит за хозяином и сумка забита.
     */
    @Override
    public boolean claims(BoryaEntity бот) {
        // While this task runs, it keeps claiming until finished is set.
        if (бот.tasks().current() == this) return !finished;
        if (бот.ordered() || бот.method_6113() || бот.method_5799() || бот.вОбмороке()
                || !(бот.method_37908() instanceof class_3218 мир)) return false;

        Task сейчас = бот.tasks().current();
        long t = мир.method_8510();

        var запрос = бот.инвентарь().запрос();
        // A request counts only if it is at most 40 ticks old and the current task is one
        // canInterrupt accepts. For example, a request made at tick 1000 can be taken up to tick
        // 1040 but not at 1041.
        if (запрос != null && t - запрос.когда() <= 40L
                && canInterrupt(сейчас)) {
            var тайник = бот.инвентарь().сундук(бот, мир, запрос.даль());
            // If no chest is in reach, the request path falls through to the follow check.
            if (тайник != null) { targetChest = тайник; request = запрос; return true; }
        }

        if (бот.switched("ходить за мной") && сейчас instanceof Follow) {
            // A trip started from Follow that ended at tick 5000 blocks new self-started trips
            // until tick 5600.
            if (t - followEndedTick < FOLLOW_COOLDOWN_TICKS) return false;
            if (t - lastLookTick < LOOK_INTERVAL) return false;
            lastLookTick = t;
            // Go only when BagKeeper reports the bag full and BagKeeper.мест is non-zero.
            if (!BagKeeper.забит(бот) || BagKeeper.мест(бот) == 0) return false;
            var тайник = бот.инвентарь().сундук(бот, мир, 32.0);
            if (тайник == null) {
                // Сундука рядом нет — следующая проверка позже обычного.
                lastLookTick = t + 80L;
                return false;
            }
            targetChest = тайник;
            // A null request marks the trip as self-started, which begin turns into hurry and
            // followingMe.
            request = null;
            return true;
        }
        return false;
    }

    /**
     * Tasks a fresh request may cut short. Under any other current task the request is not taken,
     * and after 40 ticks it no longer qualifies.
     */
    private static boolean canInterrupt(Task сейчас) {
        return сейчас == null
                || сейчас instanceof Wood
                || сейчас instanceof HungerTask
                || сейчас instanceof RetrieveDroppedItemTask
                || сейчас instanceof Follow
                || сейчас instanceof NothingToDo
                || сейчас instanceof HomeIdle
                || сейчас instanceof WaitAtEntrance;
    }

    @Override
    public void begin(BoryaEntity бот) {
        finished = false;
        step = Step.К_СУНДУКУ;
        long t = бот.method_37908().method_8510();
        // Without a chest from claims, the task ends at once.
        if (targetChest == null) { finished = true; return; }

        var з = request;
        followingMe = з == null;
        // Self-started trips always hurry; request trips hurry only when кнопка() is set.
        hurry = з == null || з.кнопка();
        this.item = з == null ? null : з.вещь();
        // Self-started trips search 32 blocks, matching the radius used in claims; request trips
        // use the request's даль.
        walk = new ChestUnloadTrip(з == null ? 32.0 : з.даль());
        walk.начать(бот, targetChest, t);

        // Clearing the request stops claims from taking the same request a second time.
        бот.инвентарь().снятьЗапрос();
        бот.hurry(hurry);
        class_1657 хозяин = ItemPickupTask.ты(бот);
        if (хозяин != null && !бот.злится()) {
            бот.ответить(hurry ? Lines.ИНВ_ДОГОНЮ : Lines.ИНВ_ДОМОЙ, хозяин);
        }
        McFriend.LOGGER.info("Боря: инвентарь — иду разгрузиться в сундук {}{}{}",
                targetChest.method_23854(),
                hurry ? ", с «Иди за мной» — потом догоню" : "",
                item == null ? "" : ", потом назад за " + item.method_6983().method_7964().getString());
        // Cleared so that a later begin without a fresh claims ends at once instead of reusing
        // this chest.
        targetChest = null;
        request = null;
    }

    @Override
    public void tick(BoryaEntity бот) {
        if (finished) return;
        if (!(бот.method_37908() instanceof class_3218 мир)) return;
        long t = мир.method_8510();

        if (step == Step.К_СУНДУКУ) {
            switch (walk.тик(бот, мир, t)) {
                case ГОТОВО -> goBack(бот, t);
                // On failure the inventory is told the tick, and the task ends without going back
                // for the item.
                case НЕ_ДОШЁЛ -> { бот.инвентарь().неДошёл(t); finished = true; }
                default -> {}
            }
            return;
        }

        // Назад за вещью из запроса.
        if (item == null || !item.method_5805()) { finished = true; return; }
        Gaze.глазами(бот, item);
        // Once Pickup.достаёт returns true, the walk stops and the bot pulls the item in, which
        // ends the task.
        if (Pickup.достаёт(бот, item)) {
            walk.стоп(бот);
            бот.притянуть(item);
            finished = true;
            return;
        }
        // Approach to within 1.2; give up only when подойти fails and неВышло(t) also holds.
        if (!walk.подойти(бот, item.method_24515(), 1.2)
                && walk.неВышло(t)) {
            McFriend.LOGGER.info("Боря: инвентарь — назад к {} не дошёл, дело найдёт само",
                    item.method_6983().method_7964().getString());
            finished = true;
        }
    }

    /**
     * После сундука — назад за вещью, если она ещё лежит и недалеко.
     */
    private void goBack(BoryaEntity бот, long t) {
        // The trip back is skipped when there is no item, it is gone, or method_5739 puts it more
        // than 64 blocks from the bot.
        if (item == null || !item.method_5805()
                || item.method_5739(бот) > MAX_RANGE) { finished = true; return; }
        step = Step.НАЗАД;
        walk.заново(t);
    }

    @Override
    public boolean done(BoryaEntity бот) { return finished; }

    @Override
    public void end(BoryaEntity бот) {
        walk.стоп(бот);
        // The walk is closed only when the world is a class_3218.
        if (бот.method_37908() instanceof class_3218 мир) walk.закрыть(мир);
        if (item != null) Gaze.отпустить(бот, item);
        // Разгрузился, только если что-то положил.
        if (walk.положено > 0) бот.инвентарь().разгрузился();
        // Only self-started trips set the cooldown that claims checks.
        if (followingMe) followEndedTick = бот.method_37908().method_8510();
        бот.hurry(false);
        // Reset so the next run counts only its own deposits.
        walk.положено = 0;
        item = null;
        step = null;
    }
}
