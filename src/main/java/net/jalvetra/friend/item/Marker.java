/*
 * Implements the route-marking item, which lets a player click up to sixteen blocks that are
 * stored in order and drawn for them. A sneaking click ends the marking and checks each leg
 * between neighbouring points with Router.find. The log report then tells whether every leg routes
 * on its own. The per-player list lives in a static map from the first plain click until the
 * sneaking click removes it.
 */
package net.jalvetra.friend.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.RouteReport;
import net.jalvetra.friend.entity.WalkerEntity;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.move.Router;
import net.jalvetra.friend.move.Terrain;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Разметка. ПКМ по блоку добавляет точку и показывает разметку игроку. Шифт + ПКМ завершает
 * разметку: каждый отрезок между соседними точками проверяется поиском пути, отчёт пишется в лог.
 */
public class Marker extends class_1792 {

    /**
     * Once full, further clicks are refused and no older point is dropped.
     */
    private static final int MAX_POINTS = 16;
    /**
     * Passed as the last RouteReport argument so marker drawings carry this channel number.
     */
    public static final int CHANNEL = 2;

    private static final Map<UUID, List<class_2338>> POINTS = new HashMap<>();

    public Marker(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        if (context.method_8045().field_9236) return class_1269.field_5812;
        class_1657 player = context.method_8036();
        if (player == null) return class_1269.field_5811;

        class_2338 spot = Terrain.footing(context.method_8045(), context.method_8037().method_10093(context.method_8038()), 1.8);

        return player.method_5715() ? finish(player) : add(player, spot);
    }

    private class_1269 add(class_1657 player, class_2338 spot) {
        // The list is created lazily on the first point and stays until finish removes it.
        List<class_2338> points = POINTS.computeIfAbsent(player.method_5667(), id -> new ArrayList<>());
        if (points.size() >= MAX_POINTS) {
            say(player, "Точек уже " + MAX_POINTS + ". Заверши шифтом");
            return class_1269.field_5814;
        }
        points.add(spot);
        // The whole list is resent on every add, so the drawing always shows all points so far.
        draw(player, points);
        say(player, "Точка " + points.size() + ": " + spot.method_23854() + " (шифт — закончить)");
        return class_1269.field_21466;
    }

    private class_1269 finish(class_1657 player) {
        // Removing before validating means even a rejected finish ends the marking; the next plain
        // click starts a fresh list.
        List<class_2338> points = POINTS.remove(player.method_5667());
        if (points == null || points.isEmpty()) {
            say(player, "Разметка пуста");
            return class_1269.field_5814;
        }
        if (points.size() < 2) {
            say(player, "Нужно хотя бы две точки");
            // An empty list replaces the lone drawn point; this is the only path that clears the
            // drawing, so after a successful report the last drawing stays shown.
            draw(player, List.of());
            return class_1269.field_5814;
        }
        report(player, points);
        say(player, "Разметка из " + points.size() + " точек — разбор в логе");
        return class_1269.field_21466;
    }

    /** Проверяет поиском каждый отрезок между соседними точками и пишет итог в лог. */
    private static void report(class_1657 player, List<class_2338> points) {
        // Every leg is searched with the default walker body with jumping, the same body for all
        // legs.
        Moves.Body body = WalkerEntity.defaultBody().jumping();
        McFriend.LOGGER.info("=== РАЗМЕТКА ЧЕЛОВЕКА: {} точек ===", points.size());
        for (int i = 0; i < points.size(); i++) {
            McFriend.LOGGER.info("точка {}: {}", i + 1, points.get(i).method_23854());
        }
        McFriend.LOGGER.info("--- проверка по отрезкам ---");
        int passed = 0;
        double total = 0;
        // Stops one short of the end so each point pairs with its successor: four points give legs
        // 1-2, 2-3 and 3-4.
        for (int i = 0; i + 1 < points.size(); i++) {
            class_2338 from = points.get(i);
            class_2338 to = points.get(i + 1);
            // Each leg is searched from scratch, so passing legs say nothing about one search
            // across the whole marking.
            Route leg = Router.find(player.method_37908(), from, to, body);
            if (leg.reached()) {
                passed++;
                // Only reached legs add to the total; a failed leg's cost is still logged but left
                // out of the sum.
                total += leg.cost();
            }
            McFriend.LOGGER.info("отрезок {} ({} -> {}): {} | {} ходов, цена {}, клеток {}",
                i + 1, from.method_23854(), to.method_23854(), leg.why(), leg.size(),
                String.format("%.1f", leg.cost()), leg.visited());
        }
        // With n points there are n-1 legs, and the conclusion compares passed against that count.
        int legs = points.size() - 1;
        McFriend.LOGGER.info("ИТОГ РАЗМЕТКИ: прошло {} отрезков из {}, суммарная цена {} тиков", passed, legs, String.format("%.1f", total));
        if (passed == legs) {
            McFriend.LOGGER.info("ВЫВОД: по частям дорога есть вся. Значит целиком её не находит сам ПОИСК, а не мир.");
        } else {
            McFriend.LOGGER.info("ВЫВОД: {} отрезков не проходятся и по отдельности. Значит дело в каталоге ходов, а не в поиске.", legs - passed);
        }
    }

    private static void draw(class_1657 player, List<class_2338> points) {
        if (player instanceof class_3222) {
            // List.copyOf sends an unmodifiable snapshot, so later additions to the player's list
            // do not change a report already built.
            ServerPlayNetworking.send((class_3222) player, new RouteReport(player.method_5628(), List.copyOf(points), List.of(), -1, null, CHANNEL));
        }
    }

    private static void say(class_1657 player, String text) {
        player.method_7353(class_2561.method_43470("[разметка] " + text), true);
    }
}
