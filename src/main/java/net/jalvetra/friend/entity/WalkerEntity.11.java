/*
 * Steers a walker along a precomputed Route of Moves underwater. It judges whether the route ahead
 * goes deeper before a breathing spot, and when air runs low it places an open two-block door it
 * calls a bubble, then holds still and centred inside it. Door placement tries each horizontal
 * facing: the first pass requires the door's panel to miss both the body and the exit lanes toward
 * the next steps, the second only the body. Placed doors go into a bounded deque, so later only
 * its own doors are turned when a panel blocks the way. dryShaft is a step counter that holds
 * water back with a door, lines the shaft with dirt, removes the door and checks the cells stayed
 * dry; other helpers measure floor depth and surface height, detect stalled surfacing, and send
 * the route to nearby players.
 */
package net.jalvetra.friend.entity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.RouteReport;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.move.Move;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.move.Route;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1314;
import net.minecraft.class_2246;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_3486;
import net.minecraft.class_3532;

public class WalkerEntity extends class_1314 {
    /** Куда он идёт, или {@code null}. */
    private class_2338 goal;
    /** Текущий маршрут: {@link Route#NONE} — маршрута нет. */
    private Route route = Route.NONE;
    /** Следующий шаг в маршруте. */
    private int step;
    /** Сколько тиков прошло с последнего отчёта о маршруте. */
    private int sinceReport;
    /** Время и число клеток последнего поиска — уходят в отчёт. */
    private float searchMillis;
    private int searchCells;

    private String ярлык = "";
    private class_2338 выход;
    /** Клетка, где он поставил дверь-пузырь. */
    private class_2338 пузырь;
    /**
     * Cleared when a bubble door is placed in пузырьТут.
     */
    private boolean ныряю;
    /**
     * Cleared when упёрсяВверх decides the way up is closed.
     */
    private boolean доПолного;
    /** Высота, с которой он последний раз поднимался, всплывая. */
    private double всплылY;
    /** Сколько тиков он всплывает, не поднимаясь выше. */
    private int всплылТиков;
    /** До какого тика мира наверх тут не выплыть. */
    private long вверхЗакрыто;

    /** Уходит ли маршрут в ближайших 40 шагах (до первой передышки) ниже {@code at};
     *  без маршрута — ниже ли цель.
     */
    private boolean маршрутГлубже(class_2338 at) {
        // With no route, or with every move already taken, only the goal's height can say whether
        // the walk goes deeper.
        if (route.isEmpty() || step >= route.size())
            return goal != null && goal.method_10264() < at.method_10264();
        // Caps the scan at 40 moves. For example, with step 5 and 100 moves it looks at indices 5
        // to 44, and with 20 moves it looks at indices 5 to 19.
        var to = Math.min(route.size(), step + 40);
        цикл: for (var i = step; i < to; i++) {
            var move = route.move(i);
            if (move.to().method_10264() < at.method_10264())
                return true;
            // A deeper move after the first breathing spot doesn't count, because air can be
            // restored there first.
            if (передышка(move)) break цикл;
        }
        return false;
    }

    /** Можно ли на этом шаге перевести дух: шаг с работой, место под дверь
     *  или сухая свободная клетка для головы.
     */
    private boolean передышка(Move move) {
        var level = method_37908();
        var head = move.to().method_10084();
        return switch (move.kind()) {
            // Moves that do work always count as a pause, whatever the water around them.
            case DIG, BRIDGE, PILLAR, DRY_SHAFT, DOOR -> true;
            // Otherwise the target cell counts if a door could be placed there, or if the cell
            // above it has no fluid and an empty collision shape.
            default -> дверьСтанет(move.to())
                || level.method_8316(head).method_15769()
                    && level.method_8320(head).method_26220(level, head).method_1110();
        };
    }

    private boolean пузырьТут(class_2338 at, int воздух) {
        // Only when the head is more than 1.9 above the cell's base is the walker high enough. It
        // then clamps vertical velocity to zero or below so it stops rising, and reports the cell
        // as handled.
        if (method_23320() > at.method_10264() + 1.9) {
            // Голова уже над клеткой — держимся в середине и не всплываем дальше.
            кСередине();
            var v = method_18798();
            method_18800(v.field_1352, Math.min(v.field_1351, 0.0), v.field_1350);
            method_6093();
            return true;
        }
        if (дверь(at)) {
            McFriend.LOGGER.info(ярлык() + "Ходок: воздуха {} из {} — дверь-пузырь в {}",
                воздух, method_5748(), at.method_23854());
            // Placing the bubble ends the dive and records the door cell, so later code knows
            // where the air is.
            ныряю = false;
            пузырь = at;
            держаться();
            return true;
        }
        // Дверь не встала — пока держимся середины клетки.
        кСередине();
        // Returns true on every path, so the caller treats this cell as handled even when the door
        // failed and the walker is only centring.
        return true;
    }

    /** Всплывает больше 20 тиков и не поднимается выше — значит, наверх тут не выплыть. */
    private boolean упёрсяВверх() {
        // Leaving water, or rising more than 0.3 above the recorded height, resets the baseline
        // and the counter. Only 21 or more consecutive calls without rising trip the check.
        if (!method_5777(class_3486.field_15517) || method_23318() > всплылY + 0.3) {
            всплылY = method_23318();
            всплылТиков = 0;
            return false;
        }
        if (++всплылТиков <= 20) return false;
        McFriend.LOGGER.info(ярлык() + "Ходок: всплываю, а выше не поднимаюсь ({}, воздуха {}) — "
            + "наверх тут не выплыть, ищу дно", method_24515().method_23854(), method_5669());
        // Closes the way up for 200 world ticks from now. doПолного is cleared and the counter is
        // reset, so the next trip needs another full 21 stalled calls.
        вверхЗакрыто = method_37908().method_8510() + 200L;
        доПолного = false;
        всплылТиков = 0;
        return true;
    }

    /** Сколько клеток вниз от {@code at} до места, где встанет дверь;
     *  {@code -1}, если раньше упрёмся в сухую твёрдую клетку или дна нет в 64 клетках.
     */
    private int доДна(class_2338 at) {
        var level = method_37908();
        // Checks the cell itself and up to 64 below it, 65 cells in all. A dry, non-replaceable
        // cell stops the search before any door spot below it.
        for (var d = 0; d <= 64; d++) {
            var cell = at.method_10087(d);
            if (дверьСтанет(cell)) return d;
            if (level.method_8316(cell).method_15769() && !level.method_8320(cell).method_45474())
                return -1;
        }
        return -1;
    }

    /** Сколько клеток воды над {@code at} до первой сухой клетки; {@code -1},
     *  если та клетка не пустая или сухой нет в 64 клетках.
     */
    private int доПоверхности(class_2338 at) {
        var level = method_37908();
        // Looks at cells 1 to 64 above at. n counts the water cells passed, so a dry cell directly
        // above gives 0.
        for (var n = 0; n < 64; n++) {
            var cell = at.method_10086(1 + n);
            if (level.method_8316(cell).method_15769())
                return level.method_8320(cell).method_26220(level, cell).method_1110() ? n : -1;
        }
        return -1;
    }

    /** Останавливает ходьбу и понемногу тянет его к середине текущей клетки. */
    private void кСередине() {
        var at = method_24515();
        method_5942().method_6340();
        // Aims the move control at its own current position, so the walk has no target and only
        // the velocity nudge below moves it.
        method_5962().method_6239(method_23317(), method_23318(), method_23321(), 1.0);
        var v = method_18798();
        // Horizontal speed is half the offset from the cell centre, limited to ±0.1. At x 10.9 in
        // cell 10 that gives (10.5 − 10.9) × 0.5 = −0.2, clamped to −0.1. Vertical velocity is
        // left as is.
        method_18800(
            class_3532.method_15350((at.method_10263() + 0.5 - method_23317()) * 0.5, -0.1, 0.1),
            v.field_1351,
            class_3532.method_15350((at.method_10260() + 0.5 - method_23321()) * 0.5, -0.1, 0.1));
    }

    private void наверх() {
        кСередине();
        method_5993().method_6233();
    }

    private void наПлаву() {
        // Acts only while in water with the fluid level above the method_29241 threshold.
        if (method_5799() && method_5861(class_3486.field_15517) > method_29241())
            method_5993().method_6233();
    }

    /** Стоит на месте: без ходьбы, без сдвига по горизонтали и без подъёма. */
    private void держаться() {
        method_5942().method_6340();
        method_5962().method_6239(method_23317(), method_23318(), method_23321(), 1.0);
        var v = method_18798();
        // Horizontal velocity is zeroed and any upward velocity dropped, while downward velocity
        // is kept.
        method_18800(0.0, Math.min(v.field_1351, 0.0), 0.0);
    }

    /** Встанет ли в {@code at} дверь: снизу прочная опора, а обе клетки двери
     *  заменяемы или залиты.
     */
    private boolean дверьСтанет(class_2338 at) {
        var level = method_37908();
        var below = at.method_10074();
        // The block below must give full support on the face passed in. Each door cell must be
        // replaceable or hold fluid, so flooded cells are accepted.
        return level.method_8320(below).method_26206(level, below, class_2350.field_11036)
            && (level.method_8320(at).method_45474() || !level.method_8316(at).method_15769())
            && (level.method_8320(at.method_10084()).method_45474()
                || !level.method_8316(at.method_10084()).method_15769());
    }

    /** Ставит в {@code at} открытую дверь-пузырь. Сторону выбирает так, чтобы створка
     *  не задела тело, а сперва — и полосу выхода по маршруту.
     */
    private boolean дверь(class_2338 at) {
        var level = method_37908();
        var выход = выходИзКлетки(at);
        // Pass 1 also keeps the panel out of the exit lanes. Pass 0 relaxes that, so a door that
        // only clears the body is used as a fallback.
        for (var строго = 1; строго >= 0; строго--) {
            for (var side : class_2350.class_2353.field_11062) {
                var низ = class_2246.field_10149.method_9564()
                    .method_11657(class_2323.field_10938, side)
                    .method_11657(class_2323.field_10945, true)
                    .method_11657(class_2323.field_10946, class_2756.field_12607);
                // The body box is shrunk by 0.01 so that merely touching the panel's face doesn't
                // count as a hit.
                if (створкаЗадевает(низ, at, List.of(method_5829().method_1011(0.01)))) continue;
                if (строго == 1 && створкаЗадевает(низ, at, выход)) continue;
                // The lower half is set first, then the upper half with the same facing and the
                // opposite half value. Both calls use flag 3.
                level.method_8652(at, низ, 3);
                level.method_8652(at.method_10084(),
                    низ.method_11657(class_2323.field_10946, class_2756.field_12609), 3);
                // Помним не больше 16 своих дверей.
                своиДвери.addLast(at.method_10062());
                // Drops the oldest entries, so the deque keeps only the 16 most recent doors.
                while (своиДвери.size() > 16) {
                    своиДвери.removeFirst();
                }
                method_6104(class_1268.field_5808);
                level.method_8396(null, at, низ.method_26231().method_10598(), class_3419.field_15245, 1.0f, 1.0f);
                return true;
            }
        }
        return false;
    }

    /** Полосы, по которым он выйдет из {@code at}: направление берётся из ближайших
     *  шагов маршрута, а если они не сдвигают по горизонтали — из цели.
     */
    private List<class_238> выходИзКлетки(class_2338 at) {
        var dx = 0;
        var dz = 0;
        // Stops at the first of up to four upcoming moves whose target differs horizontally from
        // at. The loop condition ends once dx or dz is non-zero.
        for (var i = step; i < Math.min(route.size(), step + 4) && dx == 0 && dz == 0; i++) {
            var to = route.move(i).to();
            dx = Integer.signum(to.method_10263() - at.method_10263());
            dz = Integer.signum(to.method_10260() - at.method_10260());
        }
        // Falls back to the goal when the next moves are purely vertical or the route is empty.
        // With no goal either, both stay 0 and no lanes are built.
        if (dx == 0 && dz == 0 && goal != null) {
            dx = Integer.signum(goal.method_10263() - at.method_10263());
            dz = Integer.signum(goal.method_10260() - at.method_10260());
        }
        return полосыВыхода(at, dx, dz);
    }

    /** Коробки шириной с тело от середины клетки {@code at} до её края в сторону {@code dx}/{@code dz}. */
    private List<class_238> полосыВыхода(class_2338 at, int dx, int dz) {
        var зоны = new ArrayList<class_238>();
        double x = at.method_10263();
        double y = at.method_10264();
        double z = at.method_10260();
        // Half of the method_17681 value. If that value is 0.6, пол is 0.3.
        var пол = method_17681() / 2.0;
        if (dx != 0) {
            // For dx = +1, x = 10 and пол 0.3, the lane spans x 10.7 to 11.0, z+0.2 to z+0.8, and
            // two blocks of height. For dx = −1 it spans x 10.0 to 10.3 instead.
            зоны.add(new class_238(dx < 0 ? x : x + 1.0 - пол, y, z + 0.5 - пол,
                dx < 0 ? x + пол : x + 1.0, y + 2.0, z + 0.5 + пол));
        }
        // A diagonal direction yields two lanes, one per axis.
        if (dz != 0) {
            зоны.add(new class_238(x + 0.5 - пол, y, dz < 0 ? z : z + 1.0 - пол,
                x + 0.5 + пол, y + 2.0, dz < 0 ? z + пол : z + 1.0));
        }
        return зоны;
    }

    /** Двери, которые он поставил сам, не больше 16. */
    private final ArrayDeque<class_2338> своиДвери = new ArrayDeque<>();
    /** Текущая сухая шахта и шаг в ней: 0 — ставит дверь, 1 — обкладывает стенки землёй,
     *  2 — проверяет, сухо ли, 3 — готово.
     */
    private class_2338 шахтаГде;
    /**
     * Step 3 also makes later calls for the same cell fall through every branch and return false
     * right away.
     */
    private int шахтаШаг;
    /**
     * Counts calls since the last dirt block and is compared with Settings layPause.
     */
    private int шахтаПауза;

    /** Задевает ли створка двери {@code низ} в {@code at} (низ или верх) хоть одну из коробок. */
    private boolean створкаЗадевает(class_2680 низ, class_2338 at, List<class_238> коробки) {
        // The door's shape is local to the block, so it is moved to world coordinates. Each box is
        // tested again one block up to cover the upper half, which shares the lower half's facing.
        for (var створка : низ.method_26220(method_37908(), at)
                .method_1096(at.method_10263(), at.method_10264(), at.method_10260()).method_1090()) {
            var верх = створка.method_989(0, 1, 0);
            for (var к : коробки)
                if (створка.method_994(к) || верх.method_994(к)) return true;
        }
        return false;
    }

    /** Если он стоит в своей двери и её створка мешает следующему шагу — поворачивает дверь. */
    private void створкуСДороги(Move move) {
        var level = method_37908();
        var at = method_24515();
        var тут = level.method_8320(at);
        if (!тут.method_27852(class_2246.field_10149)) return;
        // If it stands in the upper half, the lower half is one block down. Facing is read and
        // written only through the lower half.
        var низГде = тут.method_11654(class_2323.field_10946) == class_2756.field_12609
            ? at.method_10074() : at;
        var низ = level.method_8320(низГде);
        // Only doors recorded in своиДвери are ever turned.
        if (!низ.method_27852(class_2246.field_10149) || !своиДвери.contains(низГде)) return;
        var dx = Integer.signum(move.to().method_10263() - at.method_10263());
        var dz = Integer.signum(move.to().method_10260() - at.method_10260());
        // A purely vertical move needs no exit lane, so the door is left alone.
        if (dx == 0 && dz == 0) return;
        var выход = полосыВыхода(низГде, dx, dz);
        if (!створкаЗадевает(низ, низГде, выход)) return;
        var тело = List.of(method_5829().method_1011(0.01));
        // Uses the first facing that clears both the exit lane and the body. If none fits, the
        // door stays as it was.
        for (var side : class_2350.class_2353.field_11062) {
            var другой = низ.method_11657(class_2323.field_10938, side);
            if (створкаЗадевает(другой, низГде, выход)
                    || створкаЗадевает(другой, низГде, тело)) continue;
            level.method_8652(низГде, другой, 3);
            level.method_8652(низГде.method_10084(),
                другой.method_11657(class_2323.field_10946, class_2756.field_12609), 3);
            McFriend.LOGGER.info(ярлык() + "Ходок: створка двери в {} на дороге ({} {}) — повернул дверь",
                низГде.method_23854(), move.kind(), move.to().method_23854());
            return;
        }
    }

    /** Сухая шахта: ставит в клетку дверь-пузырь, обкладывает стенки землёй, убирает дверь
     *  и проверяет, что стало сухо. {@code false} — шахта готова, можно копать дно.
     */
    private boolean dryShaft(Move move) {
        var at = move.from();
        var level = method_37908();
        // A new shaft cell restarts the sequence from step 0 with a zero pause.
        if (!at.equals(шахтаГде)) {
            шахтаГде = at;
            шахтаШаг = 0;
            шахтаПауза = 0;
        }
        if (шахтаШаг == 0) {
            // Уже сухо — сразу к дну.
            if (level.method_8320(at).method_26215()
                    && level.method_8320(at.method_10084()).method_26215()) {
                шахтаШаг = 3;
                return false;
            }
            var середина = class_243.method_24955(at);
            if (!дверьСтанет(at)) {
                McFriend.LOGGER.info(ярлык() + "Ходок: сухая шахта в {} — двери не на что встать, пересчитываю",
                    at.method_23854());
                carryOn("сухая шахта: двери не на что встать");
                return true;
            }
            if (!дверь(at)) {
                // Дверь не встала — подходим к середине клетки.
                method_5962().method_6239(середина.field_1352, method_23318(), середина.field_1350, 0.5);
                return true;
            }
            McFriend.LOGGER.info(ярлык() + "Ходок: сухая шахта в {} — дверь-пузырь, обкладываю землёй",
                at.method_23854());
            шахтаШаг = 1;
            шахтаПауза = 0;
            держаться();
            return true;
        }
        if (шахтаШаг == 1) {
            держаться();
            // Lays one wall block per layPause calls and holds still while waiting.
            if (++шахтаПауза < Settings.get().layPause()) return true;
            шахтаПауза = 0;
            var стенки = Moves.shaftWalls(level, at);
            if (!стенки.isEmpty()) {
                // Places dirt on the first wall that Moves.shaftWalls reports. Each call
                // recomputes the list, so the list emptying is what ends this step.
                var стенка = стенки.get(0);
                var земля = class_2246.field_10566.method_9564();
                level.method_8652(стенка, земля, 3);
                method_6104(class_1268.field_5808);
                level.method_8396(null, стенка, земля.method_26231().method_10598(),
                    class_3419.field_15245, 1.0f, 0.8f);
                // If глядетьГлазами reports false, the look control is pointed at the block's
                // centre instead.
                if (!глядетьГлазами(class_243.method_24953(стенка), true)) {
                    method_5988().method_19615(class_243.method_24953(стенка));
                }
                return true;
            }
            // Стенки заложены — убираем дверь.
            level.method_8650(at, false);
            if (level.method_8320(at.method_10084()).method_26204() instanceof class_2323)
                level.method_8650(at.method_10084(), false);
            шахтаШаг = 2;
            return true;
        }
        if (шахтаШаг == 2) {
            // Fluid in either cell after the door is gone means the walls leak, so the whole
            // sequence restarts from placing a door.
            if (!level.method_8316(at).method_15769() || !level.method_8316(at.method_10084()).method_15769()) {
                McFriend.LOGGER.info(ярлык() + "Ходок: сухая шахта в {} — натекло, ещё раз",
                    at.method_23854());
                шахтаШаг = 0;
                return true;
            }
            McFriend.LOGGER.info(ярлык() + "Ходок: сухая шахта в {} — сухо, копаю дно", at.method_23854());
            шахтаШаг = 3;
        }
        return false;
    }

    /** Раз в 10 тиков шлёт маршрут игрокам ближе 64 блоков. */
    private void report() {
        // The counter goes up on every call, but a report is sent only once it reaches 10 and the
        // level is a server level.
        if (++sinceReport < 10) return;
        if (!(method_37908() instanceof class_3218 server)) return;
        sinceReport = 0;
        var report = new RouteReport(
            method_5628(), route.positions(),
            kinds(route), step, goal, 0, searchMillis, searchCells);
        for (var player : server.method_18456()) {
            // Compares squared distance, so players closer than 64 blocks, below 4096, receive it.
            if (player.method_5858(this) < 64 * 64)
                ServerPlayNetworking.send(player, report);
        }
    }

    private static List<Integer> kinds(Route route) {
        var out = new ArrayList<Integer>(route.size());
        // Move kinds are sent by ordinal, so the receiver must list the kinds in the same order.
        for (var move : route.moves()) out.add(move.kind().ordinal());
        return out;
    }
}
