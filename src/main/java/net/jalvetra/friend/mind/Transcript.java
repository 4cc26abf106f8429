/*
 * Keeps the latest exchanges with the model in memory and renders them, together with the last
 * system prompt, into one self-refreshing HTML page in the game directory. add pushes each
 * exchange to the front of a bounded deque and then rewrites the whole page, so the file always
 * mirrors the deque. rememberSystem only stores the prompt, which appears on the next write. Every
 * entry point that touches the shared deque and prompt is synchronized on the class, and write is
 * only called from inside them. init can run before anything is recorded.
 */
package net.jalvetra.friend.mind;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.Deque;

import net.jalvetra.friend.McFriend;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Показывает, что говорит модель друга — 60 последних диалогов в браузере.
 * Они записываются в файл <b>mcfriend-chat.html</b> в папке игры; страница
 * сама себя обновляет каждые 3 секунды (meta refresh). Свежее — сверху.
 *
 * Хранится только в памяти, в файл пишется при каждом новом диалоге вместе с последним
 * системным промптом.
 */
public final class Transcript {

    /**
     * Upper bound on the deque: when the 61st exchange arrives, the oldest one is dropped, so the
     * page never lists more than 60.
     */
    private static final int KEEP = 60;
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");

    /** time — когда, sent — что ушло в ИИ, got — что он вернул, failed — запрос не удался. */
    private record Entry(String time, String sent, String got, long millis, boolean failed) {}

    /**
     * Fresh entries go in with addFirst, so iterating the deque in write already yields
     * newest-to-oldest order with no sorting.
     */
    private static final Deque<Entry> ENTRIES = new ArrayDeque<>();
    /**
     * Starts empty, which write renders as a placeholder. It must not be null, because write calls
     * isEmpty and escape on it.
     */
    private static String systemPrompt = "";

    private Transcript() {}

    /** Создаёт HTML сразу, чтобы его можно было открыть ещё до первого диалога. */
    public static synchronized void init() {
        // With no entries yet, this produces a page with the placeholder prompt and the
        // empty-state line, so the file exists from the start.
        write();
    }

    /** Запоминаем последний системный промпт. */
    public static synchronized void rememberSystem(String prompt) {
        // Only stored, not written: the page shows the new prompt after the next add or init.
        systemPrompt = prompt;
    }

    /** Запомнить один диалог и перестроить файл. */
    public static synchronized void add(String sent, String got, long millis, boolean failed) {
        // The timestamp is local wall-clock time formatted HH:mm:ss with no date. sent and got
        // must be non-null, because escape calls replace on them.
        ENTRIES.addFirst(new Entry(LocalTime.now().format(CLOCK), sent, got, millis, failed));
        while (ENTRIES.size() > KEEP) ENTRIES.removeLast();
        write();
    }

    /** Куда смотреть: mcfriend-chat.html в папке игры. */
    public static Path file() {
        // Resolved from the loader's game directory on every call. write uses the same path, so
        // callers can show it to the user.
        return FabricLoader.getInstance().getGameDir().resolve("mcfriend-chat.html");
    }

    /**
     * Rebuilds the entire document from scratch rather than appending, so the file always matches
     * the current deque and prompt. It relies on the caller already holding the class lock.
     */
    private static void write() {
        StringBuilder html = new StringBuilder(8192);
        html.append("<!doctype html><html lang=\"ru\"><head><meta charset=\"utf-8\">\n")
            // Автообновление: страница сама перечитывает файл, без скриптов.
            .append("<meta http-equiv=\"refresh\" content=\"3\">\n")
            .append("<title>Что говорит друг</title>\n")
            .append("<style>\n")
            .append("body{background:#0f1218;color:#e7eaf0;font:14px/1.55 \"Segoe UI\",system-ui,sans-serif;\n")
            .append("     margin:0;padding:24px;max-width:1000px}\n")
            .append("h1{font-size:18px;margin:0 0 4px}\n")
            .append(".sub{color:#6d7789;font:12px \"Cascadia Mono\",Consolas,monospace;margin-bottom:20px}\n")
            .append("details{background:#161a22;border:1px solid #262d39;border-radius:8px;\n")
            .append("        padding:10px 14px;margin-bottom:20px}\n")
            .append("summary{cursor:pointer;color:#99a3b4;font-size:13px}\n")
            .append("pre{white-space:pre-wrap;word-break:break-word;margin:10px 0 0;\n")
            .append("    font:12px/1.5 \"Cascadia Mono\",Consolas,monospace;color:#99a3b4}\n")
            .append(".turn{border:1px solid #262d39;border-radius:8px;margin-bottom:12px;overflow:hidden}\n")
            .append(".head{display:flex;gap:14px;align-items:baseline;background:#1c212b;\n")
            .append("      padding:7px 14px;font:11px \"Cascadia Mono\",Consolas,monospace;color:#6d7789}\n")
            .append(".head .ms{margin-left:auto}\n")
            .append(".slow{color:#e0a041}\n")
            .append(".sent{padding:10px 14px;border-bottom:1px solid #1f2530}\n")
            .append(".sent pre{margin:0;color:#7ba0ef}\n")
            .append(".got{padding:12px 14px;font-size:15px;color:#e7eaf0}\n")
            .append(".got.bad{color:#e0808f;font:12px \"Cascadia Mono\",Consolas,monospace}\n")
            .append(".empty{color:#6d7789;padding:40px 0;text-align:center}\n")
            .append("</style></head><body>\n")
            .append("<h1>Что говорит друг</h1>\n")
            .append("<div class=\"sub\">страница обновляется сама каждые 3 секунды &middot; новые сверху</div>\n");

        // The prompt sits in a collapsed details block, so the list of exchanges stays at the top
        // of the view.
        html.append("<details><summary>Характер — уходит в каждый запрос отдельной ролью</summary><pre>")
            .append(escape(systemPrompt.isEmpty() ? "(ещё не было ни одного запроса)" : systemPrompt))
            .append("</pre></details>\n");

        // The empty-state line appears only before the first add. After that the deque cannot
        // empty again, since the only removal trims it down to KEEP.
        if (ENTRIES.isEmpty()) {
            html.append("<div class=\"empty\">Пока ничего. Поставь перед ним руду.</div>\n");
        }

        for (Entry e : ENTRIES) {
            // time is inserted unescaped; it only ever holds CLOCK output in HH:mm:ss form, which
            // has no markup characters.
            html.append("<div class=\"turn\"><div class=\"head\"><span>").append(e.time()).append("</span>")
                .append("<span class=\"ms").append(e.millis() > 4_000 ? " slow" : "").append("\">")
                .append(e.millis()).append(" мс</span></div>\n")
                .append("<div class=\"sent\"><pre>").append(escape(e.sent())).append("</pre></div>\n")
                .append("<div class=\"got").append(e.failed() ? " bad" : "").append("\">")
                .append(escape(e.got())).append("</div></div>\n");
        }

        html.append("</body></html>");
        try {
            // Overwrites the whole file in UTF-8, matching the charset declared in the page head.
            Files.writeString(file(), html.toString(), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // A failed write is only logged and the in-memory entries are kept, so the next
            // successful write restores the full page.
            McFriend.LOGGER.warn("Не смог записать протокол: {}", ex.getMessage());
        }
    }

    /**
     * Escapes only &, < and >, which is enough for text placed inside pre and div elements. & must
     * be replaced first, or the & of the new entities would be escaped again: "<" would end up as
     * "&amp;lt;".
     */
    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
