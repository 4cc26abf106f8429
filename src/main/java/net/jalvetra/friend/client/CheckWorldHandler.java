/*
 * Active only in a development environment, where it registers a key binding plus handlers that
 * create or open test worlds from the class_442 screen. In game, the handlers forward presses to
 * Check.клавиша on the server's thread. Opening a world sets ticksSinceJoin to 0, and onTick
 * then counts in-game ticks with no screen open until it sends one press by itself. When
 * Check.мусорный flags the running server, deletion of the "borya-uhod-proverka" world is
 * queued and retried from the class_442 screen once no server remains.
 */
package net.jalvetra.friend.client;

import java.io.IOException;
import java.util.function.Function;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.Check;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1132;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_32;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_5455;
import net.minecraft.class_7712;
import net.minecraft.class_7723;

@Environment(EnvType.CLIENT)
public final class CheckWorldHandler {

    private CheckWorldHandler() {
    }

    /**
     * -1 means no automatic press is waiting. From 0 upward it counts qualifying ticks since a
     * world was opened.
     */
    private static int ticksSinceJoin = -1;
    private static final int LOAD_WAIT_TICKS = 40;

    private static class_304 checkKey;

    public static void register() {
        // Outside development nothing is registered, so checkKey stays null. onTick, which uses
        // checkKey, is never registered either.
        if (!FabricLoader.getInstance().isDevelopmentEnvironment()) return;

        checkKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.mcfriend.check",
                class_3675.class_307.field_1668,
                79,
                "category.mcfriend"));

        ClientTickEvents.END_CLIENT_TICK.register(CheckWorldHandler::onTick);
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (!(screen instanceof class_442)) return;
            // A listener is added each time a class_442 screen initialises. It acts only if that
            // screen is still current, with Ctrl+Shift choosing the exit-check world.
            ScreenKeyboardEvents.afterKeyPress(screen).register((s, key, scan, mods) -> {
                if (checkKey.method_1417(key, scan) && client.field_1755 == s) {
                    // с Ctrl+Shift — мир проверки ухода, иначе обычный мир проверки
                    if (class_437.method_25441() && class_437.method_25442()) {
                        openExitCheck(client);
                    } else {
                        openCheck(client);
                    }
                }
            });
        });
    }

    private static boolean deleteExitPending;
    /**
     * Starts at 0, so the first deletion attempt happens on the first qualifying tick.
     */
    private static int deleteCountdown;

    private static void onTick(class_310 client) {
        class_1132 server = client.method_1576();
        // сервер признан мусорным — после выхода его мир нужно удалить
        if (server != null && Check.мусорный(server)) deleteExitPending = true;

        // в главном меню раз в 20 тиков пытаемся удалить мир, пока не выйдет
        if (deleteExitPending && server == null && client.field_1755 instanceof class_442) {
            // Example: from 0 it drops to -1, an attempt runs and the count resets to 20. A failed
            // attempt leaves the flag set, so the next try comes 20 ticks later.
            if (--deleteCountdown <= 0) {
                deleteCountdown = 20;
                deleteExitPending = !deleteExitWorld(client);
            }
        }

        // в игре клавиша ставит проверку; с Shift — дальше
        while (checkKey.method_1436()) {
            if (client.field_1755 == null && client.field_1724 != null) {
                pressKey(client, class_437.method_25442());
            }
        }

        // после входа в созданный мир даём ему прогрузиться и ставим проверку сами
        if (ticksSinceJoin < 0 || client.field_1724 == null || client.field_1755 != null) return;
        // Example: after a reset to 0, increments 1 through 39 return and the 40th sends the
        // press.
        if (++ticksSinceJoin < LOAD_WAIT_TICKS) return;
        ticksSinceJoin = -1;
        pressKey(client, false);
    }

    private static void pressKey(class_310 client, boolean further) {
        class_1132 server = client.method_1576();
        // Runs on the server's own thread. With no local server, method_1576 is null and the press
        // is ignored.
        if (server != null) server.execute(() -> Check.клавиша(server, further));
    }

    // создаёт мир проверки ухода заново
    private static void openExitCheck(class_310 client) {
        // старый мир не удалился — новый не создаём
        if (!deleteExitWorld(client)) return;
        ticksSinceJoin = 0;
        class_1940 settings = new class_1940("Боря: проверка ухода",
                class_1934.field_9215, false, class_1267.field_5802, true, new class_1928(), class_7712.field_40260);
        Function<class_5455, class_7723> dimensions = class_5317::method_41598;
        client.method_41735().method_41895("borya-uhod-proverka", settings,
                new class_5285(20261031L, true, false),
                dimensions, new class_442());
    }

    // удаляет мир проверки ухода; true, если его нет или он удалён
    private static boolean deleteExitWorld(class_310 client) {
        String id = "borya-uhod-proverka";
        // An absent world counts as success, so deleteExitPending clears without trying to delete
        // anything.
        if (!client.method_1586().method_230(id)) return true;
        try (class_32.class_5143 access = client.method_1586().method_27002(id)) {
            // The try-with-resources closes access on both paths. Any IOException or
            // RuntimeException returns false, which keeps deleteExitPending set in onTick and
            // stops openExitCheck.
            access.method_27015();
            McFriend.LOGGER.info("ПРОВЕРКА | мусорный мир «{}» удалён", "Боря: проверка ухода");
            return true;
        } catch (IOException | RuntimeException e) {
            McFriend.LOGGER.warn("ПРОВЕРКА | мусорный мир «{}» не удалил: {}",
                    "Боря: проверка ухода", e.toString());
            return false;
        }
    }

    private static void openCheck(class_310 client) {
        ticksSinceJoin = 0;

        // мир проверки уже есть — открываем его, иначе создаём
        if (client.method_1586().method_230("Проверка")) {
            client.method_41735().method_57784("Проверка", () ->
                    client.method_1507(new class_442()));
        } else {
            class_1940 settings = new class_1940("Проверка",
                    class_1934.field_9215, false, class_1267.field_5802, true, new class_1928(), class_7712.field_40260);
            Function<class_5455, class_7723> dimensions = class_5317::method_41598;
            // It uses the same seed and generator options as the exit-check world.
            client.method_41735().method_41895("Проверка", settings,
                    new class_5285(20261031L, true, false),
                    dimensions, new class_442());
        }
    }
}
