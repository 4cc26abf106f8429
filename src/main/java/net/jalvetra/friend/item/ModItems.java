/*
 * Registers the mod's single-stack tools in the item registry, adds them to the tools tab, and
 * holds the wand logic. A sneak-click on a block picks a start, and a second sneak-click picks the
 * end. The route between them is planned for the player's tool and mining speed, logged move by
 * move, and sent to the player's client to draw. A plain click sends the walker nearest the
 * clicked spot there, and a sneak-use into the air flips the nearest walker's search mode.
 * Per-player state sits in STARTS (a pending start) and PLANS (the last finished pair), and
 * watchTools re-plans from PLANS whenever the held item or mining attribute changes.
 */
package net.jalvetra.friend.item;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.RouteReport;
import net.jalvetra.friend.debug.Slice;
import net.jalvetra.friend.entity.WalkerEntity;
import net.jalvetra.friend.move.Breaking;
import net.jalvetra.friend.move.Move;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.move.Router;
import net.jalvetra.friend.move.Terrain;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public class ModItems {

    /**
     * Each item is built and registered when the class first loads, so all of them are in the
     * registry before register() runs; every one is capped at a stack of one.
     */
    public static final class_1792 WAND = class_2378.method_10230(class_7923.field_41178, McFriend.id("wand"),
            new Wand(new class_1792.class_1793().method_7889(1)));

    /**
     * Key of the vanilla tools-and-utilities tab; register() adds entries to it by hooking that
     * tab's entry event.
     */
    private static final class_5321<class_1761> TOOLS = class_5321.method_29179(class_7924.field_44688,
            class_2960.method_60656("tools_and_utilities"));

    public static final class_1792 MARKER = class_2378.method_10230(class_7923.field_41178, McFriend.id("marker"),
            new Marker(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 GAUGE = class_2378.method_10230(class_7923.field_41178, McFriend.id("gauge"),
            new Gauge(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 CHISEL = class_2378.method_10230(class_7923.field_41178, McFriend.id("chisel"),
            new Chisel(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 FRAME = class_2378.method_10230(class_7923.field_41178, McFriend.id("frame"),
            new Frame(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 STAMP = class_2378.method_10230(class_7923.field_41178, McFriend.id("stamp"),
            new Stamp(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 CALL = class_2378.method_10230(class_7923.field_41178, McFriend.id("call"),
            new Call(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 EXIT = class_2378.method_10230(class_7923.field_41178, McFriend.id("exit"),
            new Exit(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 RECORDER = class_2378.method_10230(class_7923.field_41178, McFriend.id("recorder"),
            new Recorder(new class_1792.class_1793().method_7889(1)));

    /**
     * Only hooks the tab event, so it should run once during init; the order of calls below is the
     * order in the tab, which puts STAMP and FRAME last, unlike the field order.
     */
    public static void register() {
        ItemGroupEvents.modifyEntriesEvent(TOOLS).register(entries -> {
            entries.method_45421(WAND);
            entries.method_45421(MARKER);
            entries.method_45421(GAUGE);
            entries.method_45421(CHISEL);
            entries.method_45421(CALL);
            entries.method_45421(EXIT);
            entries.method_45421(RECORDER);
            entries.method_45421(STAMP);
            entries.method_45421(FRAME);
        });
    }

    /**
     * Палочка: с шифтом первый тык — начало, второй — конец, маршрут между ними рисуется и пишется в лог.
     * Без шифта ближайший ходок идёт к указанной точке сам.
     */
    public static class Wand extends class_1792 {

        /**
         * Radius by which a box is grown to look for walkers; bodyOf uses it too, so the planning
         * body comes from a walker in the same range.
         */
        private static final double SEARCH = 256.0;

        /**
         * Pending start keyed by player UUID; the second sneak-click removes it, so a third click
         * always begins a new pair.
         */
        private static final Map<UUID, class_2338> STARTS = new HashMap<>();

        public Wand(class_1792.class_1793 settings) {
            super(settings);
        }

        @Override
        public class_1269 method_7884(class_1838 context) {
            class_1937 level = context.method_8045();
            if (level.field_9236)
                return class_1269.field_5812;

            class_1657 player = context.method_8036();
            // The target is the block beside the clicked face, adjusted by Terrain.footing, so
            // planning and sending both work from the same spot.
            class_2338 spot = Terrain.footing(level, context.method_8037().method_10093(context.method_8038()), 1.8);

            // A missing player counts as not sneaking, so such a click always takes the send path,
            // which then searches around the clicked block instead.
            if (player != null && player.method_5715())
                return plan(context, player, spot);
            return send(context, player, spot);
        }

        @Override
        public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
            class_1799 held = player.method_5998(hand);
            if (level.field_9236)
                return class_1271.method_22427(held);
            // Only a sneaking use on the server side does anything here; a plain use returns at
            // once.
            if (!player.method_5715())
                return class_1271.method_22430(held);

            // С шифтом в воздух — переключить режим поиска у ближайшего ходока.
            List<WalkerEntity> walkers = level.method_18467(
                    WalkerEntity.class, player.method_5829().method_1014(SEARCH));
            if (walkers.isEmpty()) {
                player.method_7353(class_2561.method_43470("[ходок] Ходока рядом нет"), true);
                return class_1271.method_22431(held);
            }
            // Sorting by squared distance to the player puts the nearest walker at index 0, and
            // the mode it switched to is echoed back.
            walkers.sort(Comparator.comparingDouble(player::method_5858));
            WalkerEntity.Mode became = walkers.get(0).flipMode();
            player.method_7353(class_2561.method_43470("[ходок] Поиск: " + became.label()), true);
            return class_1271.method_22427(held);
        }

        /**
         * Last finished pair per player, with the tool item and mining attribute read at planning
         * time; watchTools compares against these two values.
         */
        private static final Map<UUID, Plan> PLANS = new HashMap<>();

        /** Последняя пара точек, между которыми игрок строил маршрут. */
        public static class_2338[] lastPair(class_1657 player) {
            Plan plan = PLANS.get(player.method_5667());
            return plan == null ? null : new class_2338[] { plan.from(), plan.to() };
        }

        /**
         * Игрок сменил инструмент или у него поменялась скорость копки —
         * прошлый маршрут ему уже не годится, пересчитываем под новое.
         */
        public static void watchTools(MinecraftServer server) {
            for (class_3222 player : server.method_3760().method_14571()) {
                Plan plan = PLANS.get(player.method_5667());
                if (plan == null)
                    continue;
                class_1799 now = player.method_6079();
                double mining = player.method_45325(class_5134.field_51581);
                // The mining value is compared with a tolerance, so a value of 1.0 against a
                // stored 1.0000000001 is treated as unchanged and skips the replan, while swapping
                // a pickaxe for an empty hand changes the item and triggers it.
                if (now.method_7909() == plan.tool() && Math.abs(mining - plan.mining()) < 1e-6)
                    continue;
                // replan calls remember, which overwrites the Plan with the current tool and
                // speed, so later checks skip this player until something changes again.
                replan(player, plan.from(), plan.to());
            }
        }

        /**
         * Same planning as the second sneak-click, but it reports to the player directly and
         * writes one summary log line instead of describe's full breakdown.
         */
        private static void replan(class_3222 player, class_2338 from, class_2338 to) {
            long began = System.nanoTime();
            var found = plan(player, from, to);
            double ms = (System.nanoTime() - began) / 1_000_000.0;
            Route route = found.route();
            remember(player, from, to);
            draw(player, from, to, route);
            class_1799 tool = player.method_6079();
            player.method_7353(class_2561.method_43470(String.format("[%s · %s] %d ходов, цена %.0f тиков",
                    tool.method_7960() ? "рукой" : tool.method_7964().getString(), found.run() ? "бегом" : "шагом",
                    route.size(), route.cost())), true);
            McFriend.LOGGER.info("Указка: переложила маршрут под «{}» {} — {} ходов, цена {}, {} мс",
                    tool.method_7960() ? "рукой" : tool.method_7964().getString(),
                    found.run() ? "БЕГОМ" : "ШАГОМ", route.size(),
                    String.format("%.1f", route.cost()), String.format("%.1f", ms));
        }

        /**
         * Reads the tool and mining attribute now, so it must be called right after planning,
         * while the player still holds what the route was built for.
         */
        private static void remember(class_1657 player, class_2338 from, class_2338 to) {
            PLANS.put(player.method_5667(), new Plan(from, to, player.method_6079().method_7909(),
                    player.method_45325(class_5134.field_51581)));
        }

        private record Plan(class_2338 from, class_2338 to, class_1792 tool, double mining) {
        }

        /** Сколько ходов показываем в логе — иначе стена букв. */
        private static final int LOG_MOVES = 80;

        /**
         * First sneak-click stores the spot, wipes any drawn route and asks for the end; the
         * second plans, logs, remembers and draws, in that order because draw reads the timing
         * fields plan just set.
         */
        private class_1269 plan(class_1838 context, class_1657 player, class_2338 spot) {
            class_2338 start = STARTS.remove(player.method_5667());
            if (start == null) {
                STARTS.put(player.method_5667(), spot);
                say(context, "Начало: " + spot.method_23854() + ". Ткни с шифтом ещё раз — конец");
                clear(player);
                return class_1269.field_21466;
            }

            // This timing covers the whole plan call, including a possible second search under the
            // running body, and it is the figure describe prints.
            long began = System.nanoTime();
            var found = plan(player, start, spot);
            double ms = (System.nanoTime() - began) / 1_000_000.0;
            Route route = found.route();

            describe(context.method_8045(), start, spot, route, found.body(), ms);
            remember(player, start, spot);
            draw(player, start, spot, route);
            // A route that did not reach the goal still holds the moves toward the closest point
            // found, so its size tells how far it got.
            say(context, route.reached()
                    ? String.format("Маршрут %s: %d ходов, цена %.1f", found.run() ? "бегом" : "шагом", route.size(),
                            route.cost())
                    : "До конца дороги нет. Дотянулся на " + route.size() + " ходов");
            return class_1269.field_21466;
        }

        /**
         * Палочка не просто режет путь — она показывает, из каких ходов он склеен и во сколько это встанет.
         */
        private static void describe(class_1937 level, class_2338 start, class_2338 goal, Route route,
                Moves.Body body, double ms) {
            McFriend.LOGGER.info("=== МАРШРУТ {} -> {} ===", start.method_23854(), goal.method_23854());
            // Log the body's walk cost, step height, height, jump ability and digging setup first,
            // so each move below can be read against them.
            Moves.Digging digs = body.digging();
            McFriend.LOGGER.info(
                    "тело: шаг блока {} тиков, переступает {}, рост {}, прыжок={}, копает {}",
                    String.format("%.2f", body.walkCost()),
                    String.format("%.2f", body.stepHeight()),
                    String.format("%.2f", body.height()),
                    body.canJump(),
                    !digs.allowed() ? "НЕТ"
                            : (digs.tool().method_7960() ? "РУКОЙ" : digs.tool().method_7964().getString()));

            // With no moves at all, only the stop reason and visited count are logged.
            if (route.isEmpty()) {
                McFriend.LOGGER.info("ходов нет вообще. {} | просмотрено {} | за {} мс",
                        route.why(), route.visited(), String.format("%.1f", ms));
                return;
            }

            // Caps the listing at LOG_MOVES: a 120-move route prints 80 lines and then a line
            // saying 40 more were left out.
            int shown = Math.min(route.size(), LOG_MOVES);
            for (int i = 0; i < shown; i++) {
                Move move = route.moves().get(i);
                McFriend.LOGGER.info("{}. {} -> {}  {}  {} тиков",
                        i + 1, move.from().method_23854(), move.to().method_23854(),
                        name(move.kind()), String.format("%.2f", move.cost()));
                // Для прыжка дописываем в лог разрез над ним.
                if (move.kind() == Move.Kind.JUMP)
                    McFriend.LOGGER.info(Slice.overJump(level, move.from(), move.to(), body));
            }
            if (route.size() > shown)
                McFriend.LOGGER.info("... и ещё {} ходов", route.size() - shown);
            McFriend.LOGGER.info("итого: {} ходов, цена {} тиков, посчитал за {} мс",
                    route.size(), String.format("%.1f", route.cost()), String.format("%.1f", ms));
            McFriend.LOGGER.info("ПОЧЕМУ ЗАКОНЧИЛ: {} | просмотрено клеток {} | за радиусом {}",
                    route.why(), route.visited(), route.clipped());
        }

        /**
         * Labels are padded to a common width so log columns line up; the switch has no default,
         * so a new Move.Kind will not compile until it gets a label here.
         */
        private static String name(Move.Kind kind) {
            return switch (kind) {
                case WALK -> "шаг     ";
                case DIAGONAL -> "наискось";
                case ASCEND -> "подъём  ";
                case DESCEND -> "спуск   ";
                case JUMP -> "ПРЫЖОК  ";
                case DROP -> "СХОД    ";
                case DIG -> "ПРОКОПАТЬ";
                case DOOR -> "ДВЕРЬ";
                case LADDER -> "ЛЕСТНИЦА";
                case SWIM -> "ЛИФТ    ";
                case BRIDGE -> "МОСТ    ";
                case PILLAR -> "СТОЛБ   ";
                case STEP_OUT -> "ИЗ ВОДЫ ";
                case DRY_SHAFT -> "СУХАЯ ШАХТА";
            };
        }

        /**
         * Packets can only go to a server-side player, so any other player is skipped; an empty
         * route still sends the start alone as its only position.
         */
        private static void draw(class_1657 player, class_2338 start, class_2338 goal, Route route) {
            if (!(player instanceof class_3222 viewer))
                return;
            List<class_2338> steps = route.isEmpty() ? List.of(start) : route.positions();
            // One entry per move, holding the kind's ordinal, so the receiving side must use the
            // same order of Move.Kind.
            List<Integer> kinds = new ArrayList<>(route.size());
            for (Move move : route.moves())
                kinds.add(move.kind().ordinal());
            ServerPlayNetworking.send(viewer,
                    new RouteReport(player.method_5628(), steps, kinds, -1, goal, 1, millis, cells));
        }

        /**
         * Timing and visited count from the latest plan call, shared by all players; draw must
         * follow plan directly for the numbers to match the route sent.
         */
        private static float millis;
        private static int cells;

        /** Убрать маршрут с экрана: пустой список клеток — всё стереть. */
        private static void clear(class_1657 player) {
            if (player instanceof class_3222 viewer)
                ServerPlayNetworking.send(viewer,
                        new RouteReport(player.method_5628(), List.of(), List.of(), -1, null, 1));
        }

        /**
         * Найденный маршрут, тело, под которое он считался, и бегом ли.
         *
         * <p>Бег или шаг сначала выбираем по расстоянию; если шагом маршрут не годится,
         * перекладываем его под бег.
         */
        private record Found(Route route, Moves.Body body, boolean run) {}

        /**
         * Distance is straight-line: from (0,64,0) to (30,64,40) the squared distance 2500 gives
         * 50. If walking was chosen and walkFits rejects the route, a second search with the
         * running body replaces it, and that result is returned whatever it looks like. millis
         * then covers both searches.
         */
        private static Found plan(class_1657 player, class_2338 from, class_2338 to) {
            double far = Math.sqrt(from.method_10262(to));
            boolean run = WalkerEntity.runsFrom(far);
            Moves.Body body = bodyOf(player, run);
            long began = System.nanoTime();
            Route route = Router.find(player.method_37908(), from, to, body);

            if (!run && !WalkerEntity.walkFits(route, far, body)) {
                Moves.Body faster = bodyOf(player, true);
                Route again = Router.find(player.method_37908(), from, to, faster);
                millis = (float) ((System.nanoTime() - began) / 1_000_000.0);
                cells = again.visited();
                return new Found(again, faster, true);
            }
            millis = (float) ((System.nanoTime() - began) / 1_000_000.0);
            cells = route.visited();
            return new Found(route, body, run);
        }

        /** Тело, под которое считается маршрут для этого игрока. */
        public static Moves.Body bodyFor(class_1657 player, boolean run) {
            return bodyOf(player, run);
        }

        /**
         * Takes the first walker the search returns, unsorted, or the default body when none is
         * near. It then switches on jumping and honestly, and applies digging with the player's
         * current tool stack, mining speed and haste from Breaking.
         */
        private static Moves.Body bodyOf(class_1657 player, boolean run) {
            List<WalkerEntity> walkers = player.method_37908().method_18467(
                    WalkerEntity.class, player.method_5829().method_1014(SEARCH));
            Moves.Digging digs = new Moves.Digging(true, player.method_6079(),
                    Breaking.mining(player), Breaking.haste(player));
            Moves.Body body = (walkers.isEmpty() ? WalkerEntity.defaultBody(run)
                    : walkers.get(0).body(run)).jumping().honestly().digging(digs);
            return body;
        }

        /**
         * With a player the search box is centred on them, otherwise on the clicked block; either
         * way the walker chosen is the one closest to the destination, not to the player.
         */
        private class_1269 send(class_1838 context, class_1657 player, class_2338 destination) {
            class_238 around = player != null ? player.method_5829().method_1014(SEARCH)
                    : new class_238(context.method_8037()).method_1014(SEARCH);
            List<WalkerEntity> walkers = context.method_8045().method_18467(WalkerEntity.class, around);
            if (walkers.isEmpty()) {
                say(context, "Ходока рядом нет");
                return class_1269.field_5814;
            }
            walkers.sort(Comparator.comparingDouble(
                    w -> w.method_5649(destination.method_10263(), destination.method_10264(),
                            destination.method_10260())));
            WalkerEntity walker = walkers.get(0);
            // The acting player is passed along and may be null here.
            walker.sendTo(destination, context.method_8036());
            say(context, "Думаю, как дойти до " + destination.method_23854());
            return class_1269.field_21466;
        }

        /**
         * Messages go only to a present player and always carry the walker tag in front.
         */
        private static void say(class_1838 context, String text) {
            if (context.method_8036() != null)
                context.method_8036().method_7353(class_2561.method_43470("[ходок] " + text), true);
        }
    }
}
