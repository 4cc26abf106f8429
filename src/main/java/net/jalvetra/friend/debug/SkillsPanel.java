/*
 * Serves two small HTTP windows for skill tiers: the /navyki window sets a branch's tier directly,
 * and the /povyshenie window raises a branch by one tier. Each window has an HTML page, a JSON
 * data endpoint and an action endpoint. All of it is gated by the включено flag, which only
 * register sets, so register must run before routes and адреса or both do nothing. Every handler
 * passes through свой, which lets in local callers freely and remote callers only with the weather
 * window's code. Every reply goes out through отдать, with caching disabled.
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
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.skills.SkillTiers;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Два окна навыков: /navyki ставит ступени веткам напрямую, /povyshenie
 * повышает их на одну ступень.
 */
public final class SkillsPanel {

    /** Окна работают только в среде разработки. */
    private static boolean включено;

    /**
     * Everything here is static, so the class is never instantiated.
     */
    private SkillsPanel() {
    }

    /** Включает окна, если это среда разработки. */
    public static void register() {
        // Read once. Until this runs, the flag stays false, so a server started earlier gets no
        // skill routes.
        включено = FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    public static void routes(HttpServer server) {
        if (!включено) {
            return;
        }
        // HttpServer picks the context with the longest matching prefix. "/navyki/data" and
        // "/navyki/set" therefore win over "/navyki", but any other path that merely starts with
        // "/navyki" still lands in страница, which is why that handler checks the exact path.
        server.createContext("/navyki", SkillsPanel::страница);
        server.createContext("/navyki/data", SkillsPanel::данные);
        server.createContext("/navyki/set", SkillsPanel::поставить);
        server.createContext("/povyshenie", SkillsPanel::страницаПовышения);
        server.createContext("/povyshenie/data", SkillsPanel::данныеПовышения);
        server.createContext("/povyshenie/up", SkillsPanel::повысить);
    }

    /** Пишет адреса обоих окон в лог и в файлы; код берётся у окна погоды. */
    public static void адреса(int port, List<String> сети) {
        if (!включено) {
            return;
        }
        // Reusing the weather window's code means one key opens every window.
        String код = WeatherPanel.кодОкна();
        StringBuilder файл = new StringBuilder(
                "Окно ступеней навыков. Код: " + код + "\n\n");
        // The loopback link carries no k because свой always admits loopback callers.
        String здесь = "http://127.0.0.1:" + port + "/navyki";
        McFriend.LOGGER.info("Навыки, окно ступеней на этом компьютере: {}", здесь);
        файл.append("На этом компьютере: ").append(здесь).append('\n');
        for (String host : сети) {
            String там = "http://" + host + ":" + port + "/navyki?k=" + код;
            McFriend.LOGGER.info("Навыки, окно ступеней с телефона (тот же вайфай): {}", там);
            файл.append("С телефона (тот же вайфай): ").append(там).append('\n');
        }
        // Files.writeString creates or truncates the file, so each call replaces the previous list
        // of links.
        записать("окно-навыков.txt", файл.toString());

        // Same layout as the first file, but for the raising window.
        StringBuilder файл2 = new StringBuilder(
                "Окно повышения навыков. Код: " + код + "\n\n");
        String здесь2 = "http://127.0.0.1:" + port + "/povyshenie";
        McFriend.LOGGER.info("Навыки, окно повышения на этом компьютере: {}", здесь2);
        файл2.append("На этом компьютере: ").append(здесь2).append('\n');
        for (String host : сети) {
            String там = "http://" + host + ":" + port + "/povyshenie?k=" + код;
            McFriend.LOGGER.info("Навыки, окно повышения с телефона (тот же вайфай): {}", там);
            файл2.append("С телефона (тот же вайфай): ").append(там).append('\n');
        }
        записать("окно-повышения.txt", файл2.toString());
    }

    private static void записать(String имя, String текст) {
        try {
            // The file lives under the game directory in a "mcfriend" folder, and the folder is
            // created on first use.
            Path путь = FabricLoader.getInstance().getGameDir().resolve("mcfriend").resolve(имя);
            Files.createDirectories(путь.getParent());
            Files.writeString(путь, текст, StandardCharsets.UTF_8);
        } catch (IOException беда) {
            // A write failure is only logged, so startup continues without the file.
            McFriend.LOGGER.warn("Навыки: не записал {} — {}", имя, беда.getMessage());
        }
    }

    /** С этого компьютера пускает всегда, со стороны — только по коду окна погоды. */
    private static boolean свой(HttpExchange обмен) {
        // The resolved address can be null, which is why it is checked before the loopback test.
        InetAddress откуда = обмен.getRemoteAddress().getAddress();
        if (откуда != null && откуда.isLoopbackAddress()) {
            return true;
        }
        String запрос = обмен.getRequestURI().getRawQuery();
        // The raw, undecoded query must hold k equal to the code as a whole parameter: at the
        // start or after &, and ending at the string end or at &. With code C, "a=1&k=C" passes,
        // while "kk=C" and "k=Cx" fail.
        return запрос != null
                && запрос.matches("(.*&)?k=" + WeatherPanel.кодОкна() + "(&.*)?");
    }

    private static void страница(HttpExchange обмен) throws IOException {
        String путь = обмен.getRequestURI().getPath();
        // Both the bare path and the one with a trailing slash are accepted. Any deeper path that
        // fell into this context gets 404.
        if (!"/navyki".equals(путь) && !"/navyki/".equals(путь)) {
            отдать(обмен, 404, "text/plain; charset=utf-8", "нет такого");
            return;
        }
        // The path is checked before the code, so an unknown path answers 404 even without a code.
        if (!свой(обмен)) {
            отдать(обмен, 403, "text/plain; charset=utf-8", "нужен код: ?k=…");
            return;
        }
        // The page is read from the classpath. A missing resource yields a null stream, which
        // becomes a 404.
        try (InputStream in = SkillsPanel.class.getClassLoader()
                .getResourceAsStream("assets/mcfriend/navyki.html")) {
            if (in == null) {
                отдать(обмен, 404, "text/plain; charset=utf-8", "navyki.html не нашлась");
                return;
            }
            отдать(обмен, 200, "text/html; charset=utf-8", in.readAllBytes());
        }
    }

    private static void данные(HttpExchange обмен) throws IOException {
        if (!свой(обмен)) {
            отдать(обмен, 403, "text/plain; charset=utf-8", "нужен код");
            return;
        }
        // Builds JSON by hand in ВЕТКИ order. Branches a and b at tiers 2 and 3 give
        // {"a":2,"b":3}, and an empty ВЕТКИ gives {}.
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < SkillTiers.ВЕТКИ.length; i++) {
            String в = SkillTiers.ВЕТКИ[i];
            json.append(i == 0 ? "" : ",")
                    .append('"').append(в).append("\":").append(SkillTiers.ступень(в));
        }
        отдать(обмен, 200, "application/json; charset=utf-8", json.append('}').toString());
    }

    /** Ставит ступень n одной ветке или всем сразу (branch=all). */
    private static void поставить(HttpExchange обмен) throws IOException {
        if (!свой(обмен)) {
            отдать(обмен, 403, "text/plain; charset=utf-8", "нужен код");
            return;
        }
        String запрос = обмен.getRequestURI().getRawQuery();
        String ветка = "";
        int n = 0;
        // A repeated parameter keeps its last value. Values are not URL-decoded, and an absent or
        // unparsable n stays 0, which then fails the range check.
        for (String пара : запрос == null ? new String[0] : запрос.split("&")) {
            if (пара.startsWith("branch=")) {
                ветка = пара.substring(7);
            } else if (пара.startsWith("n=")) {
                try {
                    n = Integer.parseInt(пара.substring(2));
                } catch (NumberFormatException не) {
                    n = 0;
                }
            }
        }
        // Example: branch=all&n=3 sets every branch to 3. n=7 or an unknown branch gets 400 and
        // changes nothing.
        if (n >= 1 && n <= 5 && ("all".equals(ветка) || SkillTiers.есть(ветка))) {
            // Looping over ВЕТКИ lets "all" and a single branch share one path. A named branch
            // matches exactly one entry.
            for (String в : SkillTiers.ВЕТКИ) {
                if ("all".equals(ветка) || в.equals(ветка)) {
                    SkillTiers.поставить(в, n);
                }
            }
            отдать(обмен, 200, "text/plain; charset=utf-8", "ок");
        } else {
            отдать(обмен, 400, "text/plain; charset=utf-8", "не понял: ветка и ступень 1–5");
        }
    }

    private static void страницаПовышения(HttpExchange обмен) throws IOException {
        String путь = обмен.getRequestURI().getPath();
        // Same exact-path rule as страница, for the raising window.
        if (!"/povyshenie".equals(путь) && !"/povyshenie/".equals(путь)) {
            отдать(обмен, 404, "text/plain; charset=utf-8", "нет такого");
            return;
        }
        if (!свой(обмен)) {
            отдать(обмен, 403, "text/plain; charset=utf-8", "нужен код: ?k=…");
            return;
        }
        try (InputStream in = SkillsPanel.class.getClassLoader()
                .getResourceAsStream("assets/mcfriend/povyshenie.html")) {
            if (in == null) {
                отдать(обмен, 404, "text/plain; charset=utf-8", "povyshenie.html не нашлась");
                return;
            }
            отдать(обмен, 200, "text/html; charset=utf-8", in.readAllBytes());
        }
    }

    /** Для каждой ветки — пара [ступень, показано]. */
    private static void данныеПовышения(HttpExchange обмен) throws IOException {
        if (!свой(обмен)) {
            отдать(обмен, 403, "text/plain; charset=utf-8", "нужен код");
            return;
        }
        // Each branch maps to a two-element array of ступень then показано, for example
        // {"a":[2,1]}.
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < SkillTiers.ВЕТКИ.length; i++) {
            String в = SkillTiers.ВЕТКИ[i];
            json.append(i == 0 ? "" : ",")
                    .append('"').append(в).append("\":[")
                    .append(SkillTiers.ступень(в)).append(',')
                    .append(SkillTiers.показано(в))
                    .append(']');
        }
        отдать(обмен, 200, "application/json; charset=utf-8", json.append('}').toString());
    }

    /** Повышает одну ветку или все (branch=all) на ступень. */
    private static void повысить(HttpExchange обмен) throws IOException {
        if (!свой(обмен)) {
            отдать(обмен, 403, "text/plain; charset=utf-8", "нужен код");
            return;
        }
        String запрос = обмен.getRequestURI().getRawQuery();
        String ветка = "";
        // Only branch is read. Any n in the query is ignored here.
        for (String пара : запрос == null ? new String[0] : запрос.split("&")) {
            if (пара.startsWith("branch=")) {
                ветка = пара.substring(7);
            }
        }
        // The branch is validated before anything changes, so a bad name leaves every tier as it
        // was.
        if (!"all".equals(ветка) && !SkillTiers.есть(ветка)) {
            отдать(обмен, 400, "text/plain; charset=utf-8", "не понял ветку");
            return;
        }
        // Counts the branches for which SkillTiers.повысить returned true. If none did, the reply
        // is still 200 but says "уже пятая" instead of "ок".
        int поставлено = 0;
        for (String в : SkillTiers.ВЕТКИ) {
            if ("all".equals(ветка) || в.equals(ветка)) {
                if (SkillTiers.повысить(в)) {
                    поставлено++;
                }
            }
        }
        отдать(обмен, 200, "text/plain; charset=utf-8", поставлено > 0 ? "ок" : "уже пятая");
    }

    private static void отдать(HttpExchange обмен, int статус, String тип, String тело)
            throws IOException {
        // Text bodies are always sent as UTF-8 to match the charset in the content types.
        отдать(обмен, статус, тип, тело.getBytes(StandardCharsets.UTF_8));
    }

    private static void отдать(HttpExchange обмен, int статус, String тип, byte[] тело)
            throws IOException {
        // add appends rather than replaces, but each exchange starts with empty response headers,
        // so only one value is sent.
        обмен.getResponseHeaders().add("Content-Type", тип);
        обмен.getResponseHeaders().add("Cache-Control", "no-store");
        // The length is exact. An empty body gives 0, which HttpServer treats as chunked, and
        // closing the stream below ends it.
        обмен.sendResponseHeaders(статус, тело.length);
        // Closing the body stream completes the exchange.
        try (OutputStream out = обмен.getResponseBody()) {
            out.write(тело);
        }
    }
}
