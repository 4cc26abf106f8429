/*
 * Keeps a static table of open conversations between a Borya entity and one player, and settles
 * each one at most once with a word answer, silence or a handed item. begin filters the answer
 * list, writes a prompt file and says the task in a bubble. When an answer is awaited, it also
 * sends clickable buttons and registers the Line. answer, gift and tick then end the Line through
 * finish and settle, which store the answer and fire the Line's then callback. cancel drops a Line
 * without settling it, so its callback never runs. All of this state lives in static fields shared
 * by every caller.
 */
package net.jalvetra.friend.talk;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Diary;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.meter.Meter;
import net.minecraft.class_3222;

/**
 * Разговоры Бори с игроком: вопрос вслух, кнопки ответа в чате, ожидание
 * ответа или вещи и промт, записанный в файл.
 */
public final class Talk {
    /** Ответ молчанием: кнопка «промолчать» или истёкшее время. */
    public static final String МОЛЧИТ = "молчит";

    /** Ответ «дал вещь» — когда вопрос был про вещь, а не про слова. */
    public static final String ДАЛ_ВЕЩЬ = "дал вещь";

    /** Дольше этого (в секундах) ответа не ждём. */
    public static final int LONGEST_WAIT = 600;

    /**
     * First word of the chat command that the buttons run; TalkCommand registers the same literal.
     */
    static final String COMMAND = "mcfriend";
    /**
     * Button index that means silence. TalkCommand uses it as the lowest accepted index, so every
     * real answer index is 0 or more.
     */
    static final int SILENCE = -1;

    private Talk() {}

    /** Открытый разговор и его ответ. */
    public static final class Line {
        /**
         * Taken from nextId, so ids start at 1 and never repeat within a run; it is the key in
         * open and is embedded in the button commands.
         */
        final long id;
        /**
         * UUID of the player who was asked; only this player's clicks and items count.
         */
        final UUID player;
        /**
         * UUID of the speaking Borya; gift only matches items handed to this entity.
         */
        final UUID asked;
        /**
         * Button words in order; a button's index points into this list.
         */
        final List<String> answers;
        /**
         * True only when the line is waiting and the original list held ДАЛ_ВЕЩЬ.
         */
        final boolean wantsGift;
        net.minecraft.class_1799 given = net.minecraft.class_1799.field_8037;
        net.minecraft.class_1657 giver;
        /**
         * Deadline in server ticks, or Long.MAX_VALUE for lines that await nothing; hold pushes it
         * forward.
         */
        long until;
        String answer; // null — ещё молчим
        /**
         * Optional callback that settle runs with the final answer; it never runs for cancelled
         * lines or for lines that await nothing.
         */
        Consumer<String> then;

        private Line(long id, UUID player, UUID asked, List<String> answers, boolean wantsGift, long until) {
            this.id = id;
            this.player = player;
            this.asked = asked;
            this.answers = answers;
            this.wantsGift = wantsGift;
            this.until = until;
        }

        /** null — разговор ещё идёт. */
        public String answer() {
            return answer;
        }

        /** Что он дал, когда ответил «дал вещь». Иначе пусто. */
        public net.minecraft.class_1799 given() {
            return given;
        }

        /** Кто дал. null, если не дал. */
        public net.minecraft.class_1657 giver() {
            return giver;
        }
    }

    /**
     * Awaited lines by id; a line leaves this map on a click, a gift, a timeout or cancel.
     */
    private static final Map<Long, Line> open = new HashMap<>();
    private static long nextId = 1;

    /**
     * Просит ответа. Пишет промт в файл и кидает кнопки.
     *
     * {@code wait = false} — просто сказать и забыть, без окошка ожидания.
     */
    public static Line begin(BoryaEntity who, class_3222 to, String name, String task, List<String> answers,
            boolean wait, int seconds, boolean llm, Object чья) {
        var server = to.field_13995;

        // «молчит» в списке не место: составить ответ — не то же самое, что
        // промолчать. И «дал вещь» хранится отдельно: ответ на него приходит
        // не словом. Всё, что осталось, — обычные кнопки.
        List<String> own = new ArrayList<>();
        boolean wantsGift = false;
        for (String word : answers) {
            if (МОЛЧИТ.equals(word)) {
                continue;
            }
            if (ДАЛ_ВЕЩЬ.equals(word)) {
                wantsGift = true;
                continue;
            }
            own.add(word);
        }

        // Seconds are clamped to 1..LONGEST_WAIT and turned into ticks at 20 per second: seconds =
        // 20 gives now + 400, seconds = 0 gives now + 20, and seconds = 900 gives now + 12000.
        long until = wait ? server.method_3780() + 20L * Math.max(1, Math.min(LONGEST_WAIT, seconds)) : Long.MAX_VALUE;
        // The item option only counts while waiting, so gift never matches a line that awaits
        // nothing.
        Line line = new Line(nextId++, to.method_5667(), who.method_5667(), own, wait && wantsGift, until);

        // The prompt is written before anything is shown and lists only the filtered answers; a
        // failed write is only logged.
        prompt(who, name, task, own, wait, line.wantsGift, line.id);

        if (llm) {
            to.method_43496(net.minecraft.class_2561.method_43470(
                            "[ЛЛМ ещё не подключена — говорю по-тестовому]")
                    .method_27692(net.minecraft.class_124.field_1063));
        }

        // Говорит задачу вслух пузырём.
        who.bubble().сказать(task, "спокойно", чья);

        // Сказал и забыл — ответа не ждём.
        if (!wait) {
            // A non-null empty answer marks the line done at once. It is never put in open, so no
            // timeout, button or callback follows.
            line.answer = "";
            return line;
        }
        // Buttons are sent only for awaited lines, which are then registered so that answer, gift
        // and tick can find them by id.
        to.method_43496(buttons(line));
        open.put(line.id, line);
        return line;
    }

    private static net.minecraft.class_2561 buttons(Line line) {
        // The row starts with two spaces, and each answer becomes a button carrying its list
        // index. The silence button always comes last, with SILENCE as its index: for [да, нет]
        // the row reads "  [да] [нет] [промолчать]" with indices 0, 1 and -1.
        net.minecraft.class_5250 row = net.minecraft.class_2561.method_43470("  ");
        for (int i = 0; i < line.answers.size(); i++) {
            row.method_10852(button("[" + line.answers.get(i) + "]", line.id, i, net.minecraft.class_124.field_1054));
            row.method_27693(" ");
        }
        return row.method_10852(button("[промолчать]", line.id, SILENCE, net.minecraft.class_124.field_1080));
    }

    /**
     * One coloured text whose click carries "/mcfriend answer <id> <index>", which
     * TalkCommand.answer parses, and whose hover text separates a silent reply from a word reply.
     */
    private static net.minecraft.class_2561 button(String text, long id, int index, net.minecraft.class_124 colour) {
        return net.minecraft.class_2561.method_43470(text).method_27694(style -> style
                .method_10977(colour)
                .method_10958(new net.minecraft.class_2558(
                        net.minecraft.class_2558.class_2559.field_11750,
                        "/" + COMMAND + " answer " + id + " " + index))
                .method_10949(new net.minecraft.class_2568(
                        net.minecraft.class_2568.class_5247.field_24342,
                        net.minecraft.class_2561.method_43470(
                                index == SILENCE ? "ответить молчанием" : "ответить так"))));
    }

    /** Что ответить игроку. taken — выбор услышали. */
    record Reply(boolean taken, String text) {
    }

    /** Кнопка нажата. */
    static Reply answer(long id, int index, net.minecraft.class_3222 from) {
        // Unknown ids cover lines that were already finished, timed out or cancelled, and ids that
        // never existed.
        Line line = open.get(id);
        if (line == null) {
            return new Reply(false, "этот разговор уже кончился");
        }
        // Only the player who was asked may answer; a click from anyone else leaves the line open.
        if (!line.player.equals(from.method_5667())) {
            return new Reply(false, "спрашивали не тебя");
        }
        // SILENCE is the only index allowed outside the list: with three answers, 0..2 and -1 pass
        // and 3 is refused.
        if (index != SILENCE && (index < 0 || index >= line.answers.size())) {
            return new Reply(false, "такого ответа нет");
        }

        // Index -1 becomes МОЛЧИТ, the same word a timeout gives, so listeners cannot tell a
        // silent click from expiry.
        String chosen = index == SILENCE ? МОЛЧИТ : line.answers.get(index);
        finish(line, chosen);
        return new Reply(true, chosen);
    }

    /** Игрок отдал вещь — кандидату в «дал вещь». Чужое не считается. */
    public static void gift(BoryaEntity who, net.minecraft.class_1657 from, net.minecraft.class_1799 what) {
        // Missing or empty items, or having no open lines, change nothing.
        if (from == null || what == null || what.method_7960() || open.isEmpty()) {
            return;
        }
        // Iterates over a snapshot because finish removes entries from open. Only the first
        // matching line is settled, so one item answers one question.
        for (Line line : List.copyOf(open.values())) {
            // Matches only lines that want an item, were asked of this player and are spoken by
            // this very Borya.
            if (line.wantsGift && line.player.equals(from.method_5667()) && line.asked.equals(who.method_5667())) {
                // The line keeps the result of method_7972 on the item along with the giver, and
                // TalkAction hands both on through run.gift.
                line.given = what.method_7972();
                line.giver = from;
                finish(line, ДАЛ_ВЕЩЬ);
                return;
            }
        }
    }

    /** Разговор оборвали — ответа не будет. */
    public static void cancel(Line line) {
        // Removes the line without settling it, so answer stays null and then is never called;
        // null is accepted and ignored.
        if (line != null) {
            open.remove(line.id);
        }
    }

    /** Продлевает ожидание на тик, пока Боря идёт за брошенной вещью. */
    public static void hold(Line line) {
        // Adds one tick to the deadline, so calling it every tick freezes the countdown. Lines
        // that await nothing and lines already answered are left alone, which also keeps
        // Long.MAX_VALUE from overflowing.
        if (line != null && line.answer == null && line.until != Long.MAX_VALUE) {
            line.until++;
        }
    }

    /** Раз в тик: просроченные разговоры кончаются молчанием. */
    public static void tick(net.minecraft.server.MinecraftServer server) {
        if (open.isEmpty()) {
            return;
        }
        long now = server.method_3780();
        Iterator<Line> it = open.values().iterator();
        while (it.hasNext()) {
            Line line = it.next();
            // The comparison is strict: a line with until = 1000 still waits at tick 1000 and ends
            // in silence at 1001.
            if (now > line.until) {
                // The line is removed through the iterator before settling, so the callback
                // already sees it as closed.
                it.remove();
                settle(line, МОЛЧИТ);
            }
        }
    }

    private static void finish(Line line, String answer) {
        // Removal comes before settle, so a second click or item for the same id finds nothing and
        // the line cannot end twice.
        open.remove(line.id);
        settle(line, answer);
    }

    private static void settle(Line line, String answer) {
        line.answer = answer;
        McFriend.LOGGER.info("Разговор {}: кончился ответом «{}»", line.id, answer);
        // then is read at settle time, so it may be set after begin returns, as TalkCommand does.
        if (line.then != null) {
            line.then.accept(answer);
        }
    }

    private static void prompt(BoryaEntity who, String name, String task, List<String> answers, boolean wait,
            boolean gift, long id) {
        // Builds plain text in sections: a header with the name and local time, the task, the
        // speaker with every meter, the possible endings, then recent diary entries.
        StringBuilder text = new StringBuilder();
        text.append("# разговор «").append(name).append("», ")
                .append(java.time.LocalDateTime.now()
                        .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .append("\n\n");

        text.append("=== задача ===\n").append(task).append("\n\n");
        text.append("=== кто говорит ===\n").append(who.method_5477().getString()).append('\n');
        for (Meter meter : who.meters().all()) {
            // Prints the value with one decimal and the maximum rounded to a whole number, in the
            // default locale's format.
            text.append(String.format("%s %.1f из %.0f%n", meter.name(), meter.value(), meter.max()));
        }

        text.append("\n=== чем может кончиться ===\n");
        // For awaited lines the endings are the word answers, ДАЛ_ВЕЩЬ when an item is wanted, and
        // always МОЛЧИТ for a timeout.
        if (!wait) {
            text.append("(ответа не ждём — просто сказать)\n");
        } else {
            for (String answer : answers) {
                text.append("- ").append(answer).append('\n');
            }
            if (gift) {
                text.append("- ").append(ДАЛ_ВЕЩЬ)
                        .append("   (не ответил словами, а дал вещь в руки или бросил под ноги)\n");
            }
            text.append("- ").append(МОЛЧИТ).append("   (не ответил вовремя)\n");
        }

        // Diary ages use world time at 1200 ticks per minute, so an entry 3000 ticks old shows as
        // 2 minutes after integer division.
        long now = who.method_37908().method_8510();
        List<Diary.Entry> recent = who.diary().all(now);
        text.append("\n=== недавнее из журнала ===\n");
        if (recent.isEmpty()) {
            text.append("(пусто)\n");
        }
        // At most the first ten entries, in the order that diary().all returns them.
        for (int i = 0; i < recent.size() && i < 10; i++) {
            Diary.Entry entry = recent.get(i);
            // Place and daytime are joined with "; " with empty parts skipped, and the bracket is
            // dropped when both are empty. whom, a count above 1 and why are likewise added only
            // when present.
            String обстановка = String.join("; ",
                    Stream.of(entry.place(), entry.daytime()).filter(s -> !s.isEmpty()).toList());
            text.append(String.format("%d мин назад%s: %s%s %s%s%s%n",
                    (now - entry.when()) / 1200,
                    обстановка.isEmpty() ? "" : " (" + обстановка + ")",
                    entry.what(),
                    entry.whom().isEmpty() ? "" : " (" + entry.whom() + ")",
                    entry.detail(),
                    entry.count() > 1 ? " ×" + entry.count() : "",
                    entry.why().isEmpty() ? "" : " — " + entry.why()));
        }

        try {
            Path folder = net.fabricmc.loader.api.FabricLoader.getInstance().getGameDir()
                    .resolve("mcfriend").resolve("разговор");
            Files.createDirectories(folder);
            // Characters that file systems commonly forbid become "_", so "a/b" is written as
            // "a_b.txt". Conversations with the same name overwrite the previous file.
            String file = name.replaceAll("[\\\\/:*?\"<>|]", "_").trim() + ".txt";
            // Written as UTF-8 under the game directory in mcfriend/разговор.
            Files.writeString(folder.resolve(file), text.toString(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException fault) {
            // Незаписанный промт — не повод обрывать разговор.
            McFriend.LOGGER.warn("Разговор {}: промт не записался — {}", id, fault.toString());
        }
    }
}
