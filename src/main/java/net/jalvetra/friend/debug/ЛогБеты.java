/*
 * Logs the mod version, build label and world facts once the server has started. After that, every
 * 6000 server ticks it logs a status line for each Боря in every world. подключить must be called
 * for either to happen. строка builds that status line and is public, so it can also be used
 * elsewhere.
 */
package net.jalvetra.friend.debug;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.meter.Meter;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Пишет в лог версию мода и сведения о мире при запуске сервера, а затем
 * раз в {@link #КАЖДЫЕ} тиков — состояние каждого Бори.
 */
public final class ЛогБеты {

    /** Раз в пять минут. */
    static final int КАЖДЫЕ = 6000;

    /** Меньше минуты в мире — мир новый. */
    static final long НОВЫЙ = 20 * 60;

    private ЛогБеты() {
    }

    public static void подключить() {
        ServerLifecycleEvents.SERVER_STARTED.register(ЛогБеты::вошёл);
        ServerTickEvents.END_SERVER_TICK.register(ЛогБеты::тик);
    }

    /** Метка сборки из ресурса {@code assets/mcfriend/beta.txt}. */
    static String сборка() {
        // Never throws: a missing resource and a read error both become text.
        try (var в = ЛогБеты.class.getClassLoader().getResourceAsStream("assets/mcfriend/beta.txt")) {
            return в == null ? "не записана (сборка разработки)"
                    : new String(в.readAllBytes(), StandardCharsets.UTF_8).strip();
        } catch (Exception e) {
            return "не прочиталась: " + e;
        }
    }

    private static void вошёл(MinecraftServer сервер) {
        String версия = FabricLoader.getInstance().getModContainer("mcfriend")
                .map(м -> м.getMetadata().getVersion().getFriendlyString()).orElse("?");
        McFriend.LOGGER.info("ВЕРСИЯ | мод {}; сборка для ребят: {}", версия, сборка());
        class_3218 верх = сервер.method_30002();
        long играли = верх.method_8510();
        // The time is divided by 1200 to give minutes, and by 24000 plus one to give the day. For
        // example, 30000 from method_8532 prints day 2, and anything below 1200 minutes' worth of
        // ticks is called a new world.
        McFriend.LOGGER.info("МИР | «{}», зерно {}; в нём уже играли {} мин (день {}); {}",
                сервер.method_27728().method_150(), верх.method_8412(),
                играли / 1200, верх.method_8532() / 24000 + 1,
                играли < НОВЫЙ ? "новый мир" : "старый мир");
    }

    private static void тик(MinecraftServer сервер) {
        // Runs only when the tick counter is a multiple of 6000, so the log grows by one line per
        // Боря on those ticks.
        if (сервер.method_3780() % КАЖДЫЕ != 0) return;
        for (class_3218 мир : сервер.method_3738()) {
            for (BoryaEntity боря : мир.method_18198(ModEntities.BORYA, кто -> true)) {
                McFriend.LOGGER.info("СОСТОЯНИЕ | {}", строка(мир, боря));
            }
        }
    }

    public static String строка(class_3218 мир, BoryaEntity боря) {
        HomeMemory.Home дом = боря.дом().дом();
        StringBuilder показатели = new StringBuilder();
        // Each meter is added as " name value" with the value rounded, so the list starts with a
        // space after "показатели:".
        for (Meter показатель : боря.meters().all()) {
            показатели.append(String.format(Locale.ROOT, " %s %.0f", показатель.name(), показатель.value()));
        }
        // A null result from method_18460 with 512.0 prints "далеко"; otherwise the distance is
        // printed in blocks.
        class_1657 ты = мир.method_18460(боря, 512.0);
        // The probability is a fraction, so 0.75 prints as "75 %". молчит is divided by 20 in
        // integer arithmetic, so 59 prints as 2 seconds.
        return String.format(Locale.ROOT, "Боря %.0f %.0f %.0f, %s, дело «%s»; дом в памяти: %s; показатели:%s; "
                + "молчит %d с; ты %s",
                боря.method_23317(), боря.method_23318(), боря.method_23321(),
                мир.method_27983().method_29177(),
                боря.tasks().now(),
                дом == null ? "нет" : String.format(Locale.ROOT, "%s, %.0f %%, середина %.0f %.0f",
                        дом.ступень().слово, 100.0 * дом.вероятность(), дом.x(), дом.z()),
                показатели,
                боря.bubble().молчит() / 20,
                ты == null ? "далеко" : String.format(Locale.ROOT, "в %.0f бл", боря.method_5739(ты)));
    }
}
