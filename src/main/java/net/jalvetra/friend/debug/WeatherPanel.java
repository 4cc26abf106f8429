/*
 * Runs a development-only HTTP panel for world weather. register hooks a server tick, routes
 * mounts three handlers, and адреса publishes the URLs and the access code. HTTP threads never
 * touch the world: a press waits in КНОПКА until тик takes it and applies it to the world from
 * method_30002, and тик also rebuilds the мир JSON every СЛЕПОК ticks. Each Borya pushes its own
 * JSON into БОРИ, /pogoda/data joins мир with the fresh Borya entries, and every handler first
 * checks свой.
 */
package net.jalvetra.friend.debug;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.perception.Weather;
import net.jalvetra.friend.task.RainTalk;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1538;
import net.minecraft.class_1657;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_5268;
import net.minecraft.server.MinecraftServer;

/**
 * Панель погоды (только в среде разработки): страница показывает погоду мира и слепки Борь,
 * кнопками меняет погоду и бьёт молнией рядом с Борей.
 *
 * Нажатие со страницы кладётся в КНОПКА, следующий тик сервера его применяет; тот же тик раз в
 * десять тиков пишет слепок мира, а Боря сам кладёт свой слепок.
 *
 * Доступ — с петли либо по четырёхзначному коду окна в параметре k.
 */
public final class WeatherPanel {
    private WeatherPanel() {
    }

    /**
     * Set only by register in a development environment. routes, адреса and боря return early
     * while it is false, so register must run before them.
     */
    private static boolean включено;

    /** Длительность погоды с кнопки в тиках; слепок мира — раз в столько-то тиков. */
    private static final int ДОЛГО = 72000;
    private static final int СЛЕПОК = 10;
    /** Слепок Бори старше этого (мс) на панели не показываем. */
    private static final long СТАРЫЙ = 3000;

    /**
     * Four decimal digits, reused from the previous окно-погоды.txt when possible, so a URL
     * written out earlier still matches after a restart.
     */
    private static String код = "";
    /**
     * Filled in by адреса and read back through порт() and сети(). Until адреса runs they stay
     * zero and an empty list.
     */
    private static int порт;
    private static List<String> сети = List.of();

    /** Нажатие со страницы; забирает следующий тик сервера. */
    private static final AtomicReference<String> КНОПКА = new AtomicReference<>();
    /** Слепок мира — пишет тик, читает страница. */
    private static volatile String мир = "{}";

    /** По id Бори: время слепка (мс) и его JSON. */
    private static final Map<Integer, Object[]> БОРИ = new ConcurrentHashMap<>();

    /**
     * Picks the access code here, before адреса writes it into the file, and subscribes тик to the
     * end of every server tick.
     */
    public static void register() {
        if (!FabricLoader.getInstance().isDevelopmentEnvironment()) return;
        включено = true;
        код = завестиКод();
        ServerTickEvents.END_SERVER_TICK.register(WeatherPanel::тик);
    }

    /**
     * HttpServer matches contexts by longest prefix, so /pogoda/data and /pogoda/set reach their
     * own handlers, while any other path under /pogoda lands in страница.
     */
    public static void routes(HttpServer server) {
        if (!включено) return;
        server.createContext("/pogoda", WeatherPanel::страница);
        server.createContext("/pogoda/data", WeatherPanel::данные);
        server.createContext("/pogoda/set", WeatherPanel::кнопка);
    }

    /** Пишет адреса окна в лог и в файл окно-погоды.txt. */
    public static void адреса(int port, List<String> сети) {
        if (!включено) return;
        порт = port;
        WeatherPanel.сети = List.copyOf(сети);
        // The code sits on the first line, and завестиКод reads it back on the next start by
        // keeping only that line's digits.
        StringBuilder файл = new StringBuilder("Окно погоды. Код: " + код + "\n\n");
        String здесь = "http://127.0.0.1:" + port + "/pogoda";
        McFriend.LOGGER.info("Погода, окно на этом компьютере: {}", здесь);
        файл.append("На этом компьютере: ").append(здесь).append('\n');
        // Only network hosts get ?k= appended. The loopback link leaves it out because свой admits
        // loopback callers without a code.
        for (String host : сети) {
            String там = "http://" + host + ":" + port + "/pogoda?k=" + код;
            McFriend.LOGGER.info("Погода, окно с телефона (тот же вайфай): {}", там);
            файл.append("С телефона (тот же вайфай): ").append(там).append('\n');
        }
        // A write failure is only logged, and the code is then not carried over to the next start.
        try {
            Path путь = FabricLoader.getInstance().getGameDir().resolve("mcfriend").resolve("окно-погоды.txt");
            Files.createDirectories(путь.getParent());
            Files.writeString(путь, файл.toString(), StandardCharsets.UTF_8);
        } catch (IOException беда) {
            McFriend.LOGGER.warn("Погода: не записал окно-погоды.txt — {}", беда.getMessage());
        }
    }

    /** Берёт код из прошлого файла окна, если в первой строке четыре цифры, иначе заводит новый. */
    private static String завестиКод() {
        try {
            Path путь = FabricLoader.getInstance().getGameDir().resolve("mcfriend").resolve("окно-погоды.txt");
            if (Files.exists(путь)) {
                // An empty file makes get(0) throw, and both that and read errors fall through to
                // a fresh code. For example, "Окно погоды. Код: 0421" strips to 0421 and is
                // reused, while a line holding five digits is rejected.
                String первая = Files.readAllLines(путь, StandardCharsets.UTF_8).get(0);
                String был = первая.replaceAll("\\D", "");
                if (был.length() == 4) return был;
            }
        } catch (Exception ignored) {
        }
        // nextInt(10000) gives 0..9999, padded to four digits, so 42 becomes 0042 and passes the
        // length check above next time.
        return String.format(Locale.ROOT, "%04d", new SecureRandom().nextInt(10000));
    }

    public static String кодОкна() {
        return код;
    }

    public static int порт() {
        return порт;
    }

    public static List<String> сети() {
        return сети;
    }

    // --- тик сервера ---
    private static void тик(MinecraftServer сервер) {
        class_3218 верхний = сервер.method_30002();
        // getAndSet takes the pending press and clears it in one step, so each press is applied
        // once. Two presses between ticks leave only the later one, because кнопка uses set.
        String кнопка = КНОПКА.getAndSet(null);
        if (кнопка != null) нажать(верхний, кнопка);
        // The test uses world time modulo СЛЕПОК, so with 10 the JSON is rebuilt at times 0, 10,
        // 20 and so on.
        if (верхний.method_8510() % СЛЕПОК == 0) мир = слепокМира(верхний, (class_5268) верхний.method_8401());
    }

    private static void нажать(class_3218 верхний, String кнопка) {
        // Only values that matched bolt-\d{1,2} in кнопка reach here, so parseInt on the text
        // after the five-character prefix gets one or two digits.
        if (кнопка.startsWith("bolt-")) {
            молния(верхний, Integer.parseInt(кнопка.substring(5)));
            return;
        }
        // Clear passes ДОЛГО in the first duration slot. Rain, thunder and snow pass it in the
        // second with the first flag true, and thunder also sets the last flag. Weather.навязано
        // records the forced precipitation: field_9383 for snow and field_9382 for rain and
        // thunder.
        switch (кнопка) {
            case "clear" -> {
                верхний.method_27910(ДОЛГО, 0, false, false);
                Weather.навязано = null;
            }
            case "rain" -> {
                верхний.method_27910(0, ДОЛГО, true, false);
                Weather.навязано = class_1959.class_1963.field_9382;
            }
            case "thunder" -> {
                верхний.method_27910(0, ДОЛГО, true, true);
                Weather.навязано = class_1959.class_1963.field_9382;
            }
            case "snow" -> {
                верхний.method_27910(0, ДОЛГО, true, false);
                Weather.навязано = class_1959.class_1963.field_9383;
            }
            // Осадки снова решает биом.
            case "biome" -> Weather.навязано = null;
            // An unknown value returns before the log line. кнопка already rejects such values.
            default -> {
                return;
            }
        }
        McFriend.LOGGER.info("Погода: из окна — {}", кнопка);
    }

    private static final int МОЛНИЯ_ДАЛЬШЕ_НЕТ = 48;

    /**
     * Бьёт молнией на заданном расстоянии от Бори, ближайшего к первому игроку, в сторону от
     * игрока; без игрока — вдоль оси x.
     */
    private static void молния(class_3218 мир, int даль) {
        // The page can send 0 to 99, and that value passes through method_15340 with 2 and
        // МОЛНИЯ_ДАЛЬШЕ_НЕТ as the bounds.
        даль = class_3532.method_15340(даль, 2, МОЛНИЯ_ДАЛЬШЕ_НЕТ);
        class_1657 ты = мир.method_18456().isEmpty() ? null : мир.method_18456().get(0);
        BoryaEntity боря = null;
        double лучше = Double.MAX_VALUE;
        // Keeps the living Borya with the smallest method_5858 to the player. The strict less-than
        // makes ties keep the earlier entity.
        for (class_1297 e : мир.method_27909()) {
            if (e instanceof BoryaEntity б && б.method_5805()) {
                // Без игрока берётся первый живой Боря.
                double д = ты == null ? 0 : б.method_5858(ты);
                if (д < лучше) {
                    лучше = д;
                    боря = б;
                }
            }
        }
        if (боря == null) {
            McFriend.LOGGER.info("Погода: молния из окна — Бори в мире нет, не бью");
            return;
        }
        class_243 он = боря.method_19538();
        // The direction is Borya minus player on x and z only, with height zero. For example,
        // Borya at x 10, z 0 and a player at x 7, z 4 give (3, 0, -4).
        class_243 прочь = ты == null ? class_243.field_1353
                : new class_243(он.field_1352 - ты.method_23317(), 0, он.field_1350 - ты.method_23321());
        // With no player, or a player less than one block away horizontally, the vector cannot
        // give a direction, so the x axis is used.
        if (прочь.method_1027() < 1) прочь = new class_243(1, 0, 0);
        // Continuing the example, (3, 0, -4) normalises to (0.6, 0, -0.8), and at distance 10 this
        // shifts Borya's position by 6 on x and -8 on z.
        class_243 куда = он.method_1019(прочь.method_1029().method_1021(даль));
        int x = class_3532.method_15357(куда.field_1352);
        int z = class_3532.method_15357(куда.field_1350);
        // x and z are floored to the block column, and the height for that column comes from the
        // world using heightmap type field_13197.
        int y = мир.method_8624(class_2902.class_2903.field_13197, x, z);
        class_1538 удар = class_1299.field_6112.method_5883(мир);
        // If method_5883 returns null, nothing is spawned and no log line is written.
        if (удар == null) return;
        // Adding 0.5 puts the strike in the middle of the chosen block column.
        удар.method_24203(x + 0.5, y, z + 0.5);
        удар.method_29498(true);
        мир.method_8649(удар);
        McFriend.LOGGER.info("Погода: молния из окна — {} блоков от Бори, в {} {} {}",
                даль, x, y, z);
    }

    private static String слепокМира(class_3218 верхний, class_5268 данные) {
        class_1959.class_1963 навязано = Weather.навязано;
        // Which counter feeds минут depends on method_156: method_190 while it holds, method_155
        // otherwise.
        int ещё = данные.method_156() ? данные.method_190() : данные.method_155();
        // минут is the tick count divided by 1200 in integer division, so 72000 gives 60 and 1199
        // gives 0. A forced label is written only while Weather.навязано is set: snow for
        // field_9383 and rain for anything else.
        return String.format(Locale.ROOT, "{\"дождь\":%b,\"гроза\":%b,\"сила\":%.2f,\"силаГрозы\":%.2f,"
                        + "\"навязано\":%s,\"минут\":%d}",
                данные.method_156(), данные.method_203(),
                верхний.method_8430(1), верхний.method_8478(1),
                Panel.quote(навязано == null ? "" : (навязано == class_1959.class_1963.field_9383 ? "снег везде" : "дождь везде")),
                ещё / 1200);
    }

    /** Раз в десять тиков на сервере кладёт слепок Бори для панели. */
    public static void боря(BoryaEntity who) {
        if (!включено || who.method_37908().field_9236) return; // только серверные
        // Uses the Borya's own world time with the same modulo СЛЕПОК rule as тик, so off-beat
        // ticks build no JSON.
        if (who.method_37908().method_8510() % СЛЕПОК != 0) return;
        Weather.Forecast с = who.погода().сейчас();
        class_2338 ноги = who.method_24515();
        class_2338 голова = Weather.голова(who);
        // игра is true when method_8520 holds at either the feet or the head position from
        // Weather.голова.
        boolean игра = who.method_37908().method_8520(ноги) || who.method_37908().method_8520(голова);
        String биом = who.method_37908().method_23753(ноги).method_40230()
                .map(к -> к.method_29177().method_12832()).orElse("?");
        String json = String.format(Locale.ROOT,
                "{\"кто\":%d,\"словами\":%s,\"что\":%s,\"где\":%s,\"чем\":%s,\"даль\":%.0f,\"биом\":%s,"
                        + "\"игра\":%b,\"мокрый\":%b,\"уровень\":%d,\"укрытие\":%s,\"x\":%d,\"y\":%d,\"z\":%d}",
                who.method_5628(), Panel.quote(с.словами()), Panel.quote(с.что().слово),
                Panel.quote(с.где().слово), Panel.quote(с.чем().слово), с.даль(),
                Panel.quote(биом), игра, who.вода().мокрый(), who.вода().уровень(),
                Panel.quote(who.укрытие().словами()),
                ноги.method_10263(), ноги.method_10264(), ноги.method_10260());
        // Entries are keyed by entity id and replaced on each snapshot. Nothing here removes them;
        // данные simply skips old ones.
        БОРИ.put(who.method_5628(), new Object[]{System.currentTimeMillis(), json});
    }

    // --- страница и HTTP ---
    private static boolean свой(HttpExchange обмен) {
        InetAddress откуда = обмен.getRemoteAddress().getAddress();
        if (откуда != null && откуда.isLoopbackAddress()) return true;
        String запрос = обмен.getRequestURI().getRawQuery();
        // The code must be a whole parameter: "a=1&k=0421" and "k=0421" match, while "kk=0421" and
        // "k=04210" do not. The check runs on the raw, undecoded query.
        return запрос != null && запрос.matches("(.*&)?k=" + код + "(&.*)?");
    }

    private static void страница(HttpExchange обмен) throws IOException {
        // Only exact /pogoda or /pogoda/ is accepted, because the prefix context also receives
        // other subpaths.
        if (!"/pogoda".equals(обмен.getRequestURI().getPath()) && !"/pogoda/".equals(обмен.getRequestURI().getPath())) {
            отдать(обмен, 404, "text/plain; charset=utf-8", "нет такого".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!свой(обмен)) {
            отдать(обмен, 403, "text/plain; charset=utf-8", "нужен код: ?k=…".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The page is a classpath resource, read fully into memory on each request.
        try (InputStream in = WeatherPanel.class.getClassLoader().getResourceAsStream("assets/mcfriend/weather.html")) {
            if (in == null) {
                отдать(обмен, 404, "text/plain; charset=utf-8", "weather.html не нашлась".getBytes(StandardCharsets.UTF_8));
                return;
            }
            отдать(обмен, 200, "text/html; charset=utf-8", in.readAllBytes());
        }
    }

    private static void данные(HttpExchange обмен) throws IOException {
        if (!свой(обмен)) {
            отдать(обмен, 403, "text/plain; charset=utf-8", "нужен код".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long сейчас = System.currentTimeMillis();
        // мир is already JSON and is inserted as is. The volatile is read once, so a concurrent
        // tick replacing it cannot split the string.
        StringBuilder json = new StringBuilder("{\"мир\":").append(мир).append(",\"бори\":[");
        boolean первый = true;
        for (Object[] слепок : БОРИ.values()) {
            // Snapshots older than СТАРЫЙ (3000 ms) are skipped, so a Borya that stops reporting
            // leaves the page within about three seconds.
            if (сейчас - (Long) слепок[0] > СТАРЫЙ) continue;
            json.append(первый ? "" : ",").append((String) слепок[1]);
            первый = false;
        }
        json.append("]}");
        отдать(обмен, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Кнопка со страницы: reset выполняется сразу, остальное — в КНОПКА для следующего тика. */
    private static void кнопка(HttpExchange обмен) throws IOException {
        if (!свой(обмен)) {
            отдать(обмен, 403, "text/plain; charset=utf-8", "нужен код".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String запрос = обмен.getRequestURI().getRawQuery();
        String как = "";
        // Splits the raw query on &, and the last how= wins. The value is not URL-decoded, so only
        // the plain names checked below can match.
        for (String пара : запрос == null ? new String[0] : запрос.split("&")) {
            if (пара.startsWith("how=")) как = пара.substring(4);
        }
        // reset calls RainTalk.сброс right away on this HTTP thread instead of waiting for a tick.
        if ("reset".equals(как)) {
            RainTalk.сброс();
            отдать(обмен, 200, "text/plain; charset=utf-8", "ок".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // After this check нажать only ever sees bolt- with one or two digits, or one of the five
        // names. Anything else gets 400 and nothing is queued.
        if (!как.matches("bolt-\\d{1,2}") && !java.util.List.of("clear", "rain", "thunder", "snow", "biome").contains(как)) {
            отдать(обмен, 400, "text/plain; charset=utf-8", "не понял кнопку".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Replaces any press that тик has not taken yet.
        КНОПКА.set(как);
        отдать(обмен, 200, "text/plain; charset=utf-8", "ок".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Every reply carries no-store, so a browser does not reuse an old response.
     */
    private static void отдать(HttpExchange обмен, int статус, String тип, byte[] тело) throws IOException {
        обмен.getResponseHeaders().add("Content-Type", тип);
        обмен.getResponseHeaders().add("Cache-Control", "no-store");
        // The exact body length is declared before writing, and closing the stream ends the
        // exchange.
        обмен.sendResponseHeaders(статус, тело.length);
        try (OutputStream out = обмен.getResponseBody()) {
            out.write(тело);
        }
    }
}
