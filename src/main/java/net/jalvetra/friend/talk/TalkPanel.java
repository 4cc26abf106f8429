/*
 * Runs a small HTTP control panel that lets a browser or phone ask Borya to speak, follow, look at
 * a kind, or forget what he said, and shows him per-kind counters. Handlers run on the server's
 * threads, so they only put requests into atomic slots. take(), called on Borya's game tick,
 * drains those slots and acts on them. In the other direction, take() publishes snapshots of
 * meetings and silence every 20 ticks into volatile maps, and the JSON handler reads them. start()
 * binds the first free port from a short range and also mounts the weather and skills panels on
 * the same server.
 */
package net.jalvetra.friend.talk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.SkillsPanel;
import net.jalvetra.friend.debug.WeatherPanel;
import net.jalvetra.friend.entity.BoryaEntity;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

/**
 * Окно-пульт разговора с Борей. Только в среде разработки.
 *
 * <p>С пульта идёт просьба — «скажи вот это». Запрос приходит в потоке
 * HTTP-сервера, поэтому реплику кладём в {@link #pendingSpeech}, а сам Боря
 * забирает её на своём игровом тике ({@link #take}).
 *
 * <p><b>Что можно попросить.</b> Не просто «скажи» — но и «посмотри»:
 * Боря смотрит на зверя сам ({@code who.велеть}).
 *
 * <p><b>Как найти.</b> Окно подхватывает свободный порт с {@link #PORT}, адреса
 * пишет в лог.
 */
public final class TalkPanel {

    /** Первый порт, который пробуем. */
    private static final int PORT = 7670;
    /** Сколько портов пробовать, если первый занят. */
    private static final int TRIES = 20;

    /**
     * Null means not running. The loop in start() stops at the first success, and stop() sets it
     * back to null so start() can bind again.
     */
    private static HttpServer server;
    /**
     * The port actually bound, PORT + attempt. For example, if 7670 and 7671 are taken, this is
     * 7672.
     */
    private static int port;

    private TalkPanel() {}

    /** Реплика на следующем тику. Одна: вторая закрыла бы собой первую. */
    private static final AtomicReference<String[]> pendingSpeech = new AtomicReference<>();

    /** Команда «стоим» или «ходи за мной» — на следующем тику. */
    private static final AtomicReference<Boolean> pendingFollow = new AtomicReference<>();

    /** Просьба смотреть: на какого зверя — на следующем тику. */
    private static final AtomicReference<class_2960> pendingNotice = new AtomicReference<>();

    /** Просьба забыть, что он уже говорил: про какого зверя или "всех" — на следующем тику. */
    private static final AtomicReference<String> pendingForget = new AtomicReference<>();

    /** Просьба сбросить встречи с каким-то зверем — на следующем тику. */
    private static final AtomicReference<String> pendingReset = new AtomicReference<>();

    /**
     * Сколько раз встречал каждого. Обновляется на тике, читается по HTTP
     * из другого потока.
     */
    private static volatile Map<class_2960, Integer> meetCounts = Map.of();

    /** Сколько секунд каждому ещё ждать следующей реплики — с того же тика. */
    private static volatile Map<class_2960, Long> silenceTicks = Map.of();

    /**
     * Боря на своём тике забирает то, что накопилось из окна с прошлого тика.
     */
    public static void take(BoryaEntity who) {
        // getAndSet(null) claims each request exactly once. If the panel sends several between two
        // ticks, only the last one survives.
        Boolean follow = pendingFollow.getAndSet(null);
        if (follow != null) who.flip("ходить за мной", follow);

        // "всех" wipes everything, which is also what the handler sends when no вид is given. Any
        // other text is parsed, and a string that method_12829 rejects is dropped silently.
        String forgetKind = pendingForget.getAndSet(null);
        if (forgetKind != null) {
            if ("всех".equals(forgetKind)) {
                who.said().забыть();
            } else {
                class_2960 kind = class_2960.method_12829(forgetKind);
                if (kind != null) who.said().забыть(kind);
            }
        }
        // Clears both meetings and already-spoken lines for one kind. If parsing fails, nothing
        // changes and nothing is logged.
        String resetKind = pendingReset.getAndSet(null);
        if (resetKind != null) {
            class_2960 kind = class_2960.method_12829(resetKind);
            if (kind != null) {
                who.met().забыть(kind);
                who.said().забыть(kind);
                McFriend.LOGGER.info("Внимание: встречи с «{}» сброшены", kind);
            }
        }
        // Раз в 20 тиков — снимок встреч и молчания для страницы:
        // из потока сервера этих чисел не достать.
        if (who.field_6012 % 20 == 0) {
            // Each map is swapped in as a whole reference, so the HTTP thread sees either the old
            // snapshot or the new one, never one half built.
            meetCounts = who.met().снимок();
            silenceTicks = silenceSnapshot(who);
        }

        // The id was already validated in notice(), so here it is only handed to велеть.
        class_2960 noticed = pendingNotice.getAndSet(null);
        if (noticed != null) {
            who.велеть(noticed);
            McFriend.LOGGER.info("Внимание: велено посмотреть на «{}»", noticed);
        }
        // phrase[0] is the text and phrase[1] the voice, which defaults to "спокойно" in say().
        String[] phrase = pendingSpeech.getAndSet(null);
        if (phrase != null) {
            who.bubble().сказать(phrase[0], phrase[1]);
            McFriend.LOGGER.info("Речь: Боря {} говорит «{}» голосом «{}»",
                    who.method_5628(), phrase[0], phrase[1]);
        }
    }

    /**
     * Does nothing outside the development environment. It tries ports PORT through PORT+TRIES-1,
     * binding on all interfaces so devices on the LAN can reach it.
     */
    public static void start() {
        if (!FabricLoader.getInstance().isDevelopmentEnvironment()) return;
        // The server == null test ends the loop after the first bind. An IOException from create
        // or start just moves on to the next port.
        for (int attempt = 0; attempt < TRIES && server == null; attempt++) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress("0.0.0.0", PORT + attempt), 0);
                s.createContext("/", TalkPanel::page);
                s.createContext("/сказать", TalkPanel::say);
                s.createContext("/выключатель", TalkPanel::flip);
                s.createContext("/живое", TalkPanel::alivePage);
                s.createContext("/звери", TalkPanel::alive);
                s.createContext("/внимание", TalkPanel::notice);
                s.createContext("/забыть", TalkPanel::forget);
                s.createContext("/сбросить-встречи", TalkPanel::resetMet);
                WeatherPanel.routes(s);
                SkillsPanel.routes(s);
                // With null the server uses its default executor, so handlers never run on the
                // game thread. That is why every request goes through the pending slots.
                s.setExecutor(null); // исполнитель по умолчанию
                s.start();
                // server and port are set only after start() succeeded, so a failed attempt leaves
                // both untouched.
                server = s;
                port = PORT + attempt;
            } catch (IOException taken) {
                // Порт занят — возьмём следующий
            }
        }
        // All TRIES ports failed. The panel stays down and take() simply finds nothing pending.
        if (server == null) {
            McFriend.LOGGER.warn("Речь: окно не поднялось, свободного порта не нашлось");
            return;
        }
        McFriend.LOGGER.info("Речь, окно на этом компьютере: http://127.0.0.1:{}/", port);
        for (String addr : lan()) {
            McFriend.LOGGER.info("Речь, окно с телефона (тот же вайфай): http://{}:{}/", addr, port);
        }
        // The weather and skills panels share this server, so they get the same port and
        // addresses. Each lan() call enumerates the interfaces anew.
        WeatherPanel.адреса(port, lan());
        SkillsPanel.адреса(port, lan());
    }

    /**
     * stop(0) closes without waiting for exchanges still in progress.
     */
    public static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Адреса этого компьютера в домашней сети — телефон стучится по ним же. */
    private static List<String> lan() {
        // Keeps only IPv4 site-local addresses (10/8, 172.16/12, 192.168/16) on interfaces that
        // are up and not loopback.
        List<String> out = new ArrayList<>();
        try {
            for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!iface.isUp() || iface.isLoopback()) continue;
                for (InetAddress a : Collections.list(iface.getInetAddresses())) {
                    if (a instanceof Inet4Address && a.isSiteLocalAddress()) {
                        out.add(a.getHostAddress());
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    /**
     * Serves the talk page at "/", which, as the root context, also catches paths no other context
     * claims.
     */
    private static void page(HttpExchange request) throws IOException {
        sendPage(request, "assets/mcfriend/talk.html");
    }

    /** Страничка из ресурсов мода. */
    private static void sendPage(HttpExchange request, String resource) throws IOException {
        // Loaded through the class loader from the mod's resources. try-with-resources closes the
        // stream before the response is written.
        byte[] bytes;
        try (InputStream in = TalkPanel.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                send(request, 404, "text/plain; charset=utf-8", "страница не нашлась".getBytes(StandardCharsets.UTF_8));
                return;
            }
            bytes = in.readAllBytes();
        }
        send(request, 200, "text/html; charset=utf-8", bytes);
    }

    private static void say(HttpExchange request) throws IOException {
        // "что" must be non-blank after trimming, otherwise the answer is 400 and nothing is
        // queued. "как" is passed through untrimmed.
        Map<String, String> q = query(request);
        String sound = q.getOrDefault("что", "").trim();
        if (sound.isEmpty()) {
            send(request, 400, "text/plain; charset=utf-8", "нечего говорить".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Overwrites any phrase the tick has not picked up yet.
        pendingSpeech.set(new String[] { sound, q.getOrDefault("как", "спокойно") });
        McFriend.LOGGER.info("Речь: из окна пришло «{}»", sound);
        send(request, 200, "text/plain; charset=utf-8", "ок".getBytes(StandardCharsets.UTF_8));
    }

    /** Вкладка-зверинец из ресурсов. */
    private static void alivePage(HttpExchange request) throws IOException {
        sendPage(request, "assets/mcfriend/alive.html");
    }

    /**
     * Сколько секунд каждому виду ждать следующей реплики — на тике, чтобы не
     * лезть в мир из потока сервера. Виды без ожидания в снимок не попадают.
     */
    private static Map<class_2960, Long> silenceSnapshot(BoryaEntity who) {
        // Kinds whose wait is zero or less are left out, so the JSON reports 0 for them through
        // getOrDefault.
        Map<class_2960, Long> out = new HashMap<>();
        long now = who.method_37908().method_8510();
        for (class_2960 kind : Lines.звери().keySet()) {
            long waits = who.said().ждать(kind, now);
            // Rounds up to whole seconds at 20 per second. For example, waits 21 gives (21+19)/20
            // = 2, and waits 20 gives 39/20 = 1.
            if (waits > 0) out.put(kind, (waits + 19) / 20);
        }
        return out;
    }

    /**
     * Список видов из {@link Lines} со счётчиками реплик, встреч и молчания —
     * JSON для страницы-зверинца.
     */
    private static void alive(HttpExchange request) throws IOException {
        // JSON is built by hand. The first flag puts a comma before every object except the first.
        StringBuilder json = new StringBuilder("[");
        boolean first = true;
        for (var entry : Lines.звери().entrySet()) {
            // Всплеск и «вылез» показываются вместе с водой.
            if (Lines.ПЛЮХ.equals(entry.getKey())
                    || Lines.ВЫЛЕЗ.equals(entry.getKey())) continue;
            // ПЛЮХ and ВЫЛЕЗ were skipped above, so the ПЕРЕД_ВОДОЙ row stands for all three and
            // sums their line counts.
            boolean water = Lines.ПЕРЕД_ВОДОЙ.equals(entry.getKey());
            // Beasts and the sun and moon get "смотреть" and "сброс" set to true, and everything
            // else gets false.
            boolean beast = !Lines.незверь(entry.getKey());
            boolean sky = Lines.СОЛНЦЕ.equals(entry.getKey()) || Lines.ЛУНА.equals(entry.getKey());
            // Вода — одна строка на три вида реплик.
            String name = water ? "Вода — у края, плюхнулся, вылез" : entry.getValue();
            int lines = water
                    ? Lines.сколько(Lines.ПЕРЕД_ВОДОЙ) + Lines.сколько(Lines.ПЛЮХ)
                            + Lines.сколько(Lines.ВЫЛЕЗ)
                    : Lines.сколько(entry.getKey());
            if (!first) json.append(',');
            first = false;
            // Counts come from the last snapshot, up to 20 ticks old, and missing kinds show 0.
            // Only the name goes through escapeJson.
            json.append("{\"вид\":\"").append(entry.getKey())
                .append("\",\"зовут\":\"").append(escapeJson(name))
                .append("\",\"группа\":\"").append(beast ? "звери" : "остальное")
                .append("\",\"смотреть\":").append(beast || sky)
                .append(",\"сброс\":").append(beast || sky)
                .append(",\"реплик\":").append(lines)
                .append(",\"встреч\":").append(meetCounts.getOrDefault(entry.getKey(), 0))
                .append(",\"молчит\":").append(silenceTicks.getOrDefault(entry.getKey(), 0L))
                .append('}');
        }
        json.append(']');
        send(request, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escapeJson(String s) {
        // Backslashes are escaped first, so the backslashes added before quotes are not doubled
        // again. For example, a"b becomes a\"b.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void notice(HttpExchange request) throws IOException {
        String kind = query(request).getOrDefault("вид", "").trim();
        // Parsed here so that a bad вид gets a 400 at once instead of being queued and dropped on
        // the tick.
        class_2960 id = class_2960.method_12829(kind);
        if (id == null) {
            send(request, 400, "text/plain; charset=utf-8", "не тот вид".getBytes(StandardCharsets.UTF_8));
            return;
        }
        pendingNotice.set(id);
        send(request, 200, "text/plain; charset=utf-8", "ок".getBytes(StandardCharsets.UTF_8));
    }

    private static void forget(HttpExchange request) throws IOException {
        pendingForget.set(query(request).getOrDefault("вид", "всех").trim());
        send(request, 200, "text/plain; charset=utf-8", "ок".getBytes(StandardCharsets.UTF_8));
    }

    private static void resetMet(HttpExchange request) throws IOException {
        // Not validated here. The answer is always "ок", and a вид that fails to parse is ignored
        // on the tick.
        pendingReset.set(query(request).getOrDefault("вид", "").trim());
        send(request, 200, "text/plain; charset=utf-8", "ок".getBytes(StandardCharsets.UTF_8));
    }

    private static void flip(HttpExchange request) throws IOException {
        String want = query(request).getOrDefault("как", "0");
        // Only the exact strings "1", "да" and "true" mean follow. Anything else, including a
        // missing "как", queues false.
        pendingFollow.set("1".equals(want) || "да".equals(want) || "true".equals(want));
        send(request, 200, "text/plain; charset=utf-8", "ок".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange request) {
        Map<String, String> out = new HashMap<>();
        // The raw query is split before decoding, so an encoded & or = inside a value does not
        // split it. Pairs without '=' or with an empty name are skipped, and a repeated key keeps
        // its last value. For example, "что=привет&как" yields only что.
        String raw = request.getRequestURI().getRawQuery();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            out.put(
                    URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange request, int status, String type, byte[] body) throws IOException {
        request.getResponseHeaders().add("Content-Type", type);
        // no-store keeps the browser from reusing stale counters or replies.
        request.getResponseHeaders().add("Cache-Control", "no-store");
        request.sendResponseHeaders(status, body.length);
        // Closing the response body completes the exchange.
        try (OutputStream out = request.getResponseBody()) {
            out.write(body);
        }
    }
}
