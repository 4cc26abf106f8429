/*
 * Steers a walking mob to a goal cell, choosing between running and walking and recomputing its
 * route from the cell it actually stands on. replan and наШаг feed the begin overloads, which pick
 * a start cell, swap an unstandable goal for a nearby cell via standIn, and, when the mob is
 * underground and the goal is far, route to an exit found by Surface first. The exit fields are
 * shared between begin and the background exit search, whose callback calls replan again. Before a
 * block is broken, takeBestFor puts the best permitted bag tool in hand. Clicking players trade
 * items with the mob, and on death the whole bag drops.
 */
package net.jalvetra.friend.entity;
import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.drop.Drops;
import net.jalvetra.friend.item.HiddenPickaxe;
import net.jalvetra.friend.move.Breaking;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.move.Surface;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.task.MiningTask2;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1277;
import net.minecraft.class_1282;
import net.minecraft.class_1304;
import net.minecraft.class_1314;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_5134;

public class WalkerEntity extends class_1314 {
    private boolean running;
    /**
     * Target cell; null means no goal, so replan does nothing and сначалаНаружу lets any route
     * start.
     */
    private class_2338 goal;
    /**
     * When set, routes are planned to this exit cell instead of the goal; it is cleared once the
     * start cell is no longer underground.
     */
    private class_2338 выходНаверх;
    /**
     * Дальний выход наверх ищется в фоне — на время поиска ждём.
     */
    private boolean выходИщу;
    /**
     * Forces the underground exit detour even for goals within 200 blocks, and makes
     * выбираетсяНаружу report true.
     */
    private boolean наверхПоход;
    /**
     * Поиск показал: выхода наверх нет и по карте мира — иду к цели как есть.
     */
    private boolean выходаНет;

    /**
     * With keep, begin starts from route.target(size - 1), so the route must hold at least one
     * cell then.
     */
    private Route route = Route.NONE;
    /**
     * Reset to Double.MAX_VALUE, together with fruitless to 0, whenever an exit is chosen or
     * dropped.
     */
    private double closest;
    private int fruitless;

    /**
     * While this holds any cell, наШаг will not switch the mob to walking.
     */
    private final List<class_2338> breaking = new ArrayList<>(4);

    /**
     * Рюкзак: у Бори свой, у остальных — обычный на 27 слотов.
     */
    private final class_1277 bag = this instanceof BoryaEntity ? new ToolInventory() : new class_1277(27);

    private boolean наверхКЦели;

    /**
     * Game time of the last approach to the goal; давноНеБлиже compares it against 3600 ticks.
     */
    private long ближеТик;

    private boolean обычныйПусто;

    private boolean обычныйИсчерпан;

    /**
     * One-shot flag: standingCell clears it and returns the raw feet cell that one time.
     */
    private boolean стартОтНог;

    private boolean наверхПотом;

    /**
     * Negative means nothing pending; наШаг acts only while it is below zero.
     */
    private int rejoinAt = -1;

    private String ярлык = "";

    private boolean laying;
    private boolean fleeing;
    private boolean leaping;

    /**
     * Инструменты, которые Боре брать в руку нельзя.
     */
    private boolean неПоСилам(class_1799 stack) {
        // && binds tighter than ||: a tagged tool is banned when it is not поСилам, or when it is
        // not HiddenPickaxe.она while хозяйкинаВДеле holds. A shovel failing лопатаНеПоСилам or a
        // hidden pickaxe is always banned.
        if (this instanceof BoryaEntity боря) {
            return ToolInventory.лопатаНеПоСилам(stack) ||
                    HiddenPickaxe.спрятана(stack) || stack.method_31573(class_3489.field_42614) &&
                            (!ToolInventory.поСилам(stack) || !HiddenPickaxe.она(stack) &&
                                             MiningTask2.хозяйкинаВДеле(боря));
        }
        return false;
    }

    /**
     * Берёт в руку то, что из рюкзака ломает этот блок лучше всего.
     */
    private void takeBestFor(class_2680 state) {
        // The baseline is the cost with the current hand. Each allowed bag stack is compared
        // against the best so far, and both price and the drop flag move with the winner, so the
        // last slot that Breaking.лучшеДляДобычи prefers is taken.
        double efficiency = Breaking.mining(this);
        class_1799 held = method_6047();
        boolean heldBanned = неПоСилам(held);
        double cheapest = Breaking.perHardness(state,
                heldBanned ? class_1799.field_8037 : held, efficiency, 1.0, true);
        /* Запрещённое в руке считаем пустой рукой. */
        boolean добыча = Breaking.сДобычей(state, heldBanned ? class_1799.field_8037 : held);
        int take = -1;
        for (int slot = 0; slot < bag.method_5439(); slot++) {
            class_1799 stack = bag.method_5438(slot);
            if (stack.method_7960() || неПоСилам(stack)) {
                continue;
            }
            double price = Breaking.perHardness(state, stack, efficiency, 1.0, true);
            boolean сДобычей = Breaking.сДобычей(state, stack);
            if (Breaking.лучшеДляДобычи(сДобычей, price, добыча, cheapest)) {
                cheapest = price;
                take = slot;
                добыча = сДобычей;
            }
        }
        // No bag stack beat the hand.
        if (take < 0) {
            /* Лучше в рюкзаке нет; запрещённое из руки убираем в рюкзак. */
            if (heldBanned) {
                // The hand keeps whatever method_5491 hands back after trying to put the banned
                // item in the bag.
                method_6122(class_1268.field_5808, bag.method_5491(held));
            }
            return;
        }
        // The tool is read before the slot is overwritten with the held item, so the two simply
        // swap places.
        class_1799 tool = bag.method_5438(take);
        bag.method_5447(take, held);
        method_6122(class_1268.field_5808, tool);
        /* Инструмент в руке выпадает при смерти наверняка. */
        method_5946(class_1304.field_6173, 2.0F);
        McFriend.LOGGER.info(ярлык() + "Ходок: беру {} под {}", tool.method_7964().getString(),
                state.method_26204().method_9518().getString());
    }

    /**
     * При смерти всё из рюкзака выпадает на землю.
     */
    @Override
    protected void method_6099(class_3218 level, class_1282 cause, boolean playerKill) {
        // Bag contents are dropped after the normal loot, then the bag is cleared so nothing is
        // left in it.
        super.method_6099(level, cause, playerKill);
        for (int slot = 0; slot < bag.method_5439(); slot++) {
            class_1799 stack = bag.method_5438(slot);
            if (!stack.method_7960()) {
                method_5775(stack);
            }
        }
        bag.method_5448();
    }

    /**
     * Подбирает лежащее в клетке, кроме выброшенного игроками.
     */
    private void pickUp(class_2338 cell) {
        // The search box is the cell grown by 0.5 on every side; picked-up items go through stow.
        Drops.gather(this, new class_238(cell).method_1014(0.5), this::stow,
                лежит -> !(лежит.method_24921() instanceof class_1657));
    }

    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // On the client nothing changes; only the server side trades or opens the bag.
        if (method_37908().field_9236) {
            return class_1269.field_5812;
        }
        /* Shift+клик — открыть рюкзак. */
        if (player.method_5715()) {
            openBag(player);
            return class_1269.field_5812;
        }
        /* Иначе меняемся: берёт предложенное, своё отдаёт игроку. */
        class_1799 offered = player.method_5998(hand);
        class_1799 held = method_6047();
        // With nothing on either side there is no trade, and field_5811 is returned.
        if (offered.method_7960() && held.method_7960()) {
            return class_1269.field_5811;
        }
        // method_7971(1) splits a single item off the player's stack, so the mob always holds at
        // most one of what was offered.
        method_6122(class_1268.field_5808, offered.method_7960() ? class_1799.field_8037 : offered.method_7971(1));
        method_5946(class_1304.field_6173, 2.0F);
        // The mob's previous item goes to the player's inventory.
        if (!held.method_7960()) {
            player.method_31548().method_7398(held);
        }
        class_1799 now = method_6047();
        player.method_7353(class_2561.method_43470("[Ходок взял: " + (now.method_7960() ? "ничего" : now.method_7964().getString()) + "]"), true);
        if (!now.method_7960()) {
            given(player, now);
        }
        /* С новым инструментом путь считаем заново. */
        if (goal != null) {
            replan();
        }
        return class_1269.field_5812;
    }

    /**
     * Конкретный ходок решает, что делать с полученным предметом.
     */
    protected void given(class_1657 who, class_1799 what) {
    }

    public Moves.Body body() {
        return body(method_45325(class_5134.field_23719), method_5624());
    }

    /**
     * Runs only beyond 10 blocks in a straight line: 12 means run, exactly 10 means walk.
     */
    public static boolean runsFrom(double straight) {
        return straight > 10.0;
    }

    protected boolean runsNow() {
        return runsFrom(away());
    }

    protected boolean tryHarder(String why) {
        return false;
    }

    protected boolean послеПоследней() {
        return false;
    }

    /**
     * Больше трёх минут не подходил к цели ближе.
     */
    protected boolean давноНеБлиже() {
        return method_37908().method_8510() - ближеТик > 3600;
    }

    protected boolean обычныйПусто() {
        return обычныйПусто;
    }

    protected boolean обычныйИсчерпан() {
        return обычныйИсчерпан;
    }

    protected long ближеТик() {
        return ближеТик;
    }

    protected boolean mayRunInstead() {
        return true;
    }

    /**
     * Переходит с бега на шаг, если сейчас ничем другим не занят.
     */
    protected final void наШаг(String why) {
        // Switches only a running walker with a goal that is not fleeing, leaping, laying or
        // breaking, stands on the ground and has nothing pending in rejoinAt; the new walking
        // route starts from the standing cell.
        if (running && goal != null && !fleeing && !leaping && !laying && breaking.isEmpty() && method_24828() && rejoinAt < 0) {
            McFriend.LOGGER.info(ярлык() + "Ходок: НА ШАГ — {}", why);
            begin(false, why, false);
        }
    }

    protected boolean mustReach() {
        return false;
    }

    /**
     * Пешком годится, если путь дошёл и стоит не больше двойной цены шага по прямой.
     */
    public static boolean walkFits(Route route, double straight, Moves.Body walking) {
        // Example: straight 8 and walkCost 1 allow a reached route costing up to 16. A null or
        // unreached route never fits.
        return route != null && route.reached() && route.cost() <= straight * walking.walkCost() * 2;
    }

    private boolean replan() {
        if (goal == null) {
            return false;
        }
        // A far goal gets a running route straight away; a near one gets a walking route with
        // trial set.
        if (runsNow()) {
            begin(true, "далеко", false);
        } else {
            begin(false, "близко", true);
        }
        return true;
    }

    private void begin(boolean run, String why, boolean trial) {
        begin(run, why, trial, false);
    }

    private void begin(boolean run, String why, boolean trial, boolean keep) {
        /* С сохранённым путём начинаем от его конца, иначе — от клетки, где стоим. */
        begin(run, why, trial, keep, keep ? route.target(route.size() - 1) : standingCell());
    }

    /**
     * Ближайшая к центру клетка под коробкой тела, на которой можно стоять на уровне ног.
     */
    private class_2338 клеткаОпоры() {
        class_238 коробка = method_5829();
        double рост = body().height();
        // The 0.01 nudge makes a y of 63.999 count as level 64, not 63.
        int y = class_3532.method_15357(method_23318() + 0.01);
        class_2338 лучшая = null;
        double ближе = Double.MAX_VALUE;
        // The 0.001 shrink keeps a box edge lying exactly on a block border, say maxX 5.0, from
        // adding column 5.
        for (int x = class_3532.method_15357(коробка.field_1323 + 0.001); x <= class_3532.method_15357(коробка.field_1320 - 0.001); x++) {
            for (int z = class_3532.method_15357(коробка.field_1321 + 0.001); z <= class_3532.method_15357(коробка.field_1324 - 0.001); z++) {
                // Checks the foot level and the level one below.
                for (int dy = 0; dy >= -1; dy--) {
                    class_2338 клетка = new class_2338(x, y + dy, z);
                    if (!Terrain.standable(method_37908(), клетка, рост)) {
                        continue;
                    }
                    // The cell's foot height must match the mob's y within 0.05, so a cell the mob
                    // only overlaps is skipped.
                    if (Math.abs(Terrain.footHeight(method_37908(), клетка) - method_23318()) > 0.05) {
                        continue;
                    }
                    double dx = x + 0.5 - method_23317(),
                           dz = z + 0.5 - method_23321();
                    // The nearest column centre by horizontal squared distance wins; ties keep the
                    // first found, and null is returned when nothing qualifies.
                    if (dx * dx + dz * dz < ближе) {
                        ближе = dx * dx + dz * dz;
                        лучшая = клетка;
                    }
                }
            }
        }
        return лучшая;
    }

    private class_2338 standingCell() {
        if (стартОтНог) {
            стартОтНог = false;
            return method_24515();
        }
        return гдеСтоит();
    }

    /**
     * Клетка, с которой считать путь: ноги, клетка выше или опора под коробкой тела.
     */
    public class_2338 гдеСтоит() {
        class_2338 feet = method_24515();
        double height = body().height();
        // Feet inside an unstandable cell with a standable one just above start one cell higher.
        if (!Terrain.standable(method_37908(), feet, height) && Terrain.standable(method_37908(), feet.method_10084(), height)) {
            return feet.method_10084();
        }
        /* Стоит на земле, но клетка ног не годится — ищем опору под коробкой. */
        if (method_24828() && !method_5799() && !Terrain.standable(method_37908(), feet, height)) {
            class_2338 опора = клеткаОпоры();
            if (опора != null) {
                return опора;
            }
        }
        return feet;
    }

    private void begin(boolean run, String why, boolean trial, boolean keep, class_2338 from) {
        // standIn returns the same reference when no substitute is needed, so target != goal means
        // a substitute was chosen.
        class_2338 target = standIn(goal);
        /* В цели не встать, а запасная клетка — там, где стоим: считаем, что дошли. */
        if (!keep && target != goal && from.equals(target)) {
            McFriend.LOGGER.info(ярлык() + "Ходок: в клетке цели {} не встать, стою у края в {} — дошёл",
                    goal.method_23854(), target.method_23854());
            stop();
            return;
        }
        // false means the mob should wait: an exit search is running or наверхБезКирки took over,
        // so no route starts.
        if (!сначалаНаружу(from)) {
            return;
        }
        // A pending exit overrides the goal or its substitute.
        begin(run, why, trial, keep, from, выходНаверх != null ? выходНаверх : target);
    }

    /**
     * Из-под земли к далёкой цели сперва выбирается наверх. Возвращает false, если идти пока не надо.
     */
    private boolean сначалаНаружу(class_2338 from) {
        if (!(method_37908() instanceof class_3218 server) || goal == null) {
            return true;
        }
        /* Уже наверху — выход больше не нужен. */
        if (выходНаверх != null && !подЗемлёй(from)) {
            McFriend.LOGGER.info(ярлык() + "Ходок: уже наверху ({}) — к цели {}",
                    from.method_23854(), goal.method_23854());
            выходНаверх = null;
            closest = Double.MAX_VALUE;
            fruitless = 0;
        }
        if (выходНаверх != null || выходаНет) {
            return true;
        }
        if (наверхКЦели) {
            return true;
        }
        // 40000 is 200 squared; for example, dx = 150 and dz = 150 give 45000, so the goal is far.
        long dx = from.method_10263() - goal.method_10263(), dz = from.method_10260() - goal.method_10260();
        /* Ближе 200 блоков по горизонтали — идём обычным путём. */
        boolean far = dx * dx + dz * dz > 40000;
        // The exit detour is skipped when the goal is near and наверхПоход is off, or when from is
        // not underground at all.
        if (!far && !наверхПоход || !подЗемлёй(from)) {
            return true;
        }
        // Kept so the goal can be restored if it was cleared inside наверхБезКирки while
        // ПОСЛЕ_ПЕРЕНОСА_ИДЁТ is on.
        class_2338 кудаШёл = goal;
        if (наверхБезКирки(from)) {
            if (ПОСЛЕ_ПЕРЕНОСА_ИДЁТ && goal == null) {
                goal = кудаШёл;
            }
            наверхПотом = true;
            return false;
        }
        // While a background search is pending, no second search is started.
        if (выходИщу) {
            return false;
        }
        /* Ближний выход ищется сразу, дальний — в фоне по карте мира. */
        Surface.Exit близкий = Surface.near(server, from);
        if (близкий != null) {
            наВыход(близкий, from);
            return true;
        }
        выходИщу = true;
        // The goal captured now lets the callback tell whether it changed meanwhile.
        class_2338 цель = goal;
        McFriend.LOGGER.info(ярлык() + "Ходок: под землёй, цель далеко — ищу выход наверх по карте мира");
        // The callback runs on the executor from server.method_8503. It clears выходИщу first and
        // then calls replan, which re-enters here with выходНаверх or выходаНет set and so goes
        // straight on.
        Surface.farLater(server, from).thenAcceptAsync(дальний -> {
            выходИщу = false;
            if (goal == null || !goal.equals(цель)) {
                /* Цель за время поиска сменилась. */
                return;
            }
            if (дальний == null) {
                McFriend.LOGGER.info(ярлык() + "Ходок: выхода наверх нет и по карте — иду к цели как есть");
                выходаНет = true;
            } else {
                // Uses the current feet cell, since the mob may have moved during the search.
                наВыход(дальний, method_24515());
            }
            replan();
        }, server.method_8503());
        return false;
    }

    protected boolean наверхБезКирки(class_2338 from) {
        return false;
    }

    /**
     * Static and volatile, so one switch covers every walker and every thread.
     */
    public static volatile boolean ПОСЛЕ_ПЕРЕНОСА_ИДЁТ = true;

    /**
     * Последняя запасная клетка, о которой уже сказано в логе.
     */
    private class_2338 standInSaid;

    private int задержкаПоиска;
    private int ответНеРаньше;

    protected boolean выбираетсяНаружу() {
        return выходНаверх != null || наверхПоход;
    }

    private void наВыход(Surface.Exit выход, class_2338 from) {
        // Only the exit's foot cell is kept; how it was found is only logged.
        выходНаверх = выход.feet();
        closest = Double.MAX_VALUE;
        fruitless = 0;
        McFriend.LOGGER.info(ярлык() + "Ходок: под землёй ({}), цель {} далеко — сперва наружу: {}, {}",
                from.method_23854(), goal.method_23854(), выход.how(), выход.feet().method_23854());
    }

    private boolean подЗемлёй(class_2338 feet) {
        return подЗемлёй(method_37908(), feet);
    }

    public static boolean выбрался(class_1937 level, class_2338 feet) {
        // Counts as out only when the mob is neither under cover nor at the bottom of a well.
        return !подЗемлёй(level, feet) && !вКолодце(level, feet);
    }

    /**
     * Открыт сверху, но ни в одну сторону не выйти на открытое место — колодец.
     */
    static boolean вКолодце(class_1937 level, class_2338 feet) {
        // A column whose heightmap top is more than two blocks above the feet is covered, not a
        // well.
        if (level.method_8624(class_2902.class_2903.field_13203, feet.method_10263(), feet.method_10260()) > feet.method_10264() + 2) {
            return false;
        }
        for (class_2350 d : class_2350.class_2353.field_11062) {
            class_2338 к = feet.method_10093(d);
            boolean выше = пусто(level, к.method_10084()) && пусто(level, к.method_10086(2));
            // A side is open when the neighbour and the cell above it are empty and not
            // underground, or when the two cells above the neighbour are empty and the upper one
            // is not underground, which is a step up.
            if ((пусто(level, к) && пусто(level, к.method_10084()) && !подЗемлёй(level, к))
                    || (выше && !подЗемлёй(level, к.method_10084()))) {
                return false;
            }
        }
        return true;
    }

    private static boolean пусто(class_1937 level, class_2338 клетка) {
        class_2680 блок = level.method_8320(клетка);
        // Leaves count as empty, as does anything that is not solid and holds no fluid.
        return блок.method_26164(class_3481.field_15503) || (!блок.method_51366() && блок.method_26227().method_15769());
    }

    /**
     * Над головой есть природный блок (не листва) ниже рельефа мира.
     */
    public static boolean подЗемлёй(class_1937 level, class_2338 feet) {
        int верх = level.method_8624(class_2902.class_2903.field_13203, feet.method_10263(), feet.method_10260());
        // Scans from two above the feet up to the heightmap top, and the first natural non-leaf
        // block decides. In a server world it counts only if it lies below Where.рельеф for that
        // column; elsewhere it always counts. With no such block the result is false.
        for (int y = feet.method_10264() + 2; y < верх; y++) {
            class_2680 над = level.method_8320(new class_2338(feet.method_10263(), y, feet.method_10260()));
            if (Terrain.natural(над) && !над.method_26164(class_3481.field_15503)) {
                return !(level instanceof class_3218 мир)
                        || y < Where.рельеф(мир, feet.method_10263(), feet.method_10260(), class_2902.class_2903.field_13195);
            }
        }
        return false;
    }

    /**
     * Если в клетке цели не встать, ищет ближайшую рядом, где можно стоять.
     */
    private class_2338 standIn(class_2338 goal) {
        // A null goal, or one failing method_8477, is returned unchanged.
        if (goal == null || !method_37908().method_8477(goal)) {
            return goal;
        }
        Moves.Body body = body();
        if (Terrain.standable(method_37908(), goal, body.height())) {
            return goal;
        }
        // An unstandable cell that is dry and reachable by digging is kept, so the route itself
        // handles it.
        boolean flooded = !method_37908().method_8316(goal).method_15769() || !method_37908().method_8316(goal.method_10084()).method_15769();
        if (!flooded && !walledOff(goal, body)) {
            return goal;
        }
        /* Ближайшая по расстоянию; при равенстве — ниже. */
        class_2338 best = null;
        double bestGap = Double.MAX_VALUE;
        // Searches x and z from -2 to +2 and y from -3 to +2 around the goal, 150 cells in all,
        // skipping wet cells for bodies that fear water.
        for (class_2338 cell : class_2338.method_10097(goal.method_10069(-2, -3, -2), goal.method_10069(2, 2, 2))) {
            if (!Terrain.standable(method_37908(), cell, body.height())) {
                continue;
            }
            if (body.fearsWater() && Terrain.wet(method_37908(), cell)) {
                continue;
            }
            double gap = cell.method_10262(goal);
            // On equal distance the lower cell wins. best is never null here, because equal
            // distance is only possible once a cell has been stored.
            if (gap < bestGap || (gap == bestGap && cell.method_10264() < best.method_10264())) {
                // method_10062 is used to store the position because method_10097 may reuse one
                // mutable position while iterating.
                best = cell.method_10062();
                bestGap = gap;
            }
        }
        if (best == null) {
            return goal;
        }
        // Logs only when the chosen substitute differs from the last one reported.
        if (!best.equals(standInSaid)) {
            standInSaid = best;
            McFriend.LOGGER.info(ярлык() + "Ходок: в клетке цели {} не встать — иду к ближайшей рядом, {}", goal.method_23854(), best.method_23854());
        }
        return best;
    }
    private boolean walledOff(class_2338 goal, Moves.Body body) {
        Moves.Digging digs = body.digging();
        for (class_2338 cell : new class_2338[]{goal, goal.method_10084()}) {
            class_2680 state = method_37908().method_8320(cell);
            // The goal or the cell above it blocks when it has a non-empty collision shape and the
            // body may not dig, the block is not breakable, or digs.lets refuses it.
            if (!state.method_26220(method_37908(), cell).method_1110() && (!digs.allowed() || !Breaking.breakable(method_37908(), cell, state) || !digs.lets(cell, state))) {
                return true;
            }
        }
        return false;
    }

}
