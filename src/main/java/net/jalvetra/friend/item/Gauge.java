/*
 * Implements the gauge item, which marks a start and a finish block per player and uses them for
 * timed speed and jump tests. Plain block clicks go through mark, which cycles start, finish and
 * restart. Sneaking block clicks go through begin, which toggles SpeedTest. Clicks in the air
 * toggle JumpTest, or with sneaking flip the walker trace flag. Both tests read the same two
 * static maps, so one marking serves either test, and results go back to the player as prefixed
 * messages.
 */
package net.jalvetra.friend.item;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.jalvetra.friend.debug.JumpTest;
import net.jalvetra.friend.debug.SpeedTest;
import net.jalvetra.friend.entity.WalkerEntity;
import net.jalvetra.friend.move.Terrain;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Мерка. ПКМ по блоку ставит начало и конец дистанции, шифт + ПКМ по блоку запускает или обрывает
 * замер скорости. ПКМ в воздух запускает или обрывает замер прыжка, шифт + ПКМ в воздух
 * включает и выключает запись следа.
 */
public class Gauge extends class_1792 {

    /**
     * Per-player points keyed by UUID, shared by marking and both tests; being static they persist
     * across uses, entries are overwritten by later clicks, and STARTS entries are never removed.
     */
    private static final Map<UUID, class_2338> STARTS = new HashMap<>();
    private static final Map<UUID, class_2338> FINISHES = new HashMap<>();

    public Gauge(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        // Returning early on the client keeps marking and test starts on the server instance only.
        if (context.method_8045().field_9236) return class_1269.field_5812;
        // Only a server player continues, because begin hands it to SpeedTest.start.
        if (!(context.method_8036() instanceof class_3222 player)) return class_1269.field_5811;

        // The stored point is what Terrain.footing returns for the block beside the clicked face
        // (with 1.8), not the clicked block itself.
        class_2338 spot = Terrain.footing(context.method_8045(), context.method_8037().method_10093(context.method_8038()), 1.8);

        // With sneaking the computed spot is unused and the click toggles the speed test instead.
        return player.method_5715() ? begin(player) : mark(player, spot);
    }

    /** Первый тычок ставит старт, второй финиш, третий начинает разметку заново. */
    private class_1269 mark(class_1657 player, class_2338 spot) {
        UUID id = player.method_5667();
        if (STARTS.get(id) == null) {
            STARTS.put(id, spot);
            FINISHES.remove(id);
            say(player, "Старт: " + spot.method_23854() + ". Теперь ткни в конец");
            return class_1269.field_21466;
        }
        if (FINISHES.get(id) == null) {
            FINISHES.put(id, spot);
            // Straight-line distance between block positions: start (0,64,0) and finish (3,64,4)
            // give squared distance 25, length 5, printed with no decimals.
            double length = Math.sqrt(STARTS.get(id).method_10262(spot));
            say(player, "Финиш: " + spot.method_23854() + ", длина " + String.format("%.0f", length) + " бл. Шифт — поехали");
            return class_1269.field_21466;
        }
        // A third click acts like the first, replacing the start and dropping the finish so the
        // next click sets a new finish.
        STARTS.put(id, spot);
        FINISHES.remove(id);
        say(player, "Начинаю заново. Старт: " + spot.method_23854());
        return class_1269.field_21466;
    }

    private class_1269 begin(class_3222 player) {
        // A running test is stopped whoever started it, and nothing new starts in the same click,
        // so restarting takes a second sneaking click.
        if (SpeedTest.running()) {
            SpeedTest.stop();
            say(player, "Прежний замер оборван");
            return class_1269.field_21466;
        }
        class_2338 start = STARTS.get(player.method_5667());
        class_2338 finish = FINISHES.get(player.method_5667());
        if (start == null || finish == null) {
            say(player, "Нужны обе точки: ткни в начало, потом в конец");
            return class_1269.field_5814;
        }
        SpeedTest.start(player, start, finish);
        return class_1269.field_21466;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (world.field_9236 || !(player instanceof class_3222)) return class_1271.method_22427(stack);

        if (player.method_5715()) {
            // The flag is static on WalkerEntity, so one player's toggle switches tracing for
            // every walker.
            WalkerEntity.tracing = !WalkerEntity.tracing;
            say(player, WalkerEntity.tracing ? "След включён — теперь каждый тик пишется в лог" : "След выключен");
            return class_1271.method_22428(stack);
        }

        if (JumpTest.running()) {
            JumpTest.stop();
            say(player, "Прежний замер прыжка оборван");
            return class_1271.method_22428(stack);
        }
        // The marked start is reused as the run-up origin and the finish as the take-off line.
        class_2338 start = STARTS.get(player.method_5667());
        class_2338 line = FINISHES.get(player.method_5667());
        if (start == null || line == null) {
            say(player, "Нужны обе точки: начало разбега и черта, с которой прыгать");
            return class_1271.method_22431(stack);
        }
        JumpTest.start((class_3222) player, start, line);
        return class_1271.method_22428(stack);
    }

    private static void say(class_1657 player, String text) {
        player.method_7353(class_2561.method_43470("[мерка] " + text), true);
    }
}
