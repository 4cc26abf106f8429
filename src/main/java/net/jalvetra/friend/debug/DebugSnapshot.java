/*
 * Writes a numbered debug mark to the server log and then saves a world snapshot under the same
 * number. A caller first takes a number from следующая and passes it to снимок or текст. Every log
 * line goes through строка, so all lines of one mark share a prefix with that number, as does the
 * saver's summary line. снимок logs one line per online player, then a block of lines for each
 * Боря found in every world, and finally hands the number to SnapshotSaver. The helpers only
 * format values into text; the counter is the only shared state.
 */
package net.jalvetra.friend.debug;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.home.HomeEvents;
import net.jalvetra.friend.home.HomeGuess;
import net.jalvetra.friend.meter.Meter;
import net.jalvetra.friend.talk.Bubble;
import net.jalvetra.friend.task.Threat;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Отладочная метка: пишет в лог сервера состояние игроков и Борь под общим номером
 * и сохраняет снимок мира под тем же номером.
 */
public final class DebugSnapshot {
    /** На каком расстоянии от Бори смотреть за {@link net.jalvetra.friend.task.Threat злыми}. */
    private static final double ВОКРУГ = 40.0;
    /** Счётчик отметок за жизнь процесса. */
    private static final AtomicInteger НОМЕР = new AtomicInteger();

    private DebugSnapshot() {}

    /** Новый номер для очередного тыка — его видно и в логе, и в подписи к файлам снимка. */
    public static int следующая() {
        // The atomic increment keeps numbers unique even if marks are taken from several threads.
        // The first call returns 1, and numbering starts again at 1 after a process restart.
        return НОМЕР.incrementAndGet();
    }

    /** Снять слепок под номером, который {@link #следующая} уже взял. */
    public static void снимок(MinecraftServer сервер, int номер) {
        for (class_3222 игрок : сервер.method_3760().method_14571()) {
            class_3218 мир = игрок.method_51469();
            // Game time is split into day and time of day by 24000, so a value of 50000 logs day
            // 2, time 2000. Thunder is checked before rain, so a storm reads гроза rather than
            // дождь.
            строка(номер, String.format(Locale.ROOT,
                "ты: %s, %s, здоровье %.1f, режим %s; день %d, время %d, %s",
                место(игрок), мир.method_27983().method_29177(), игрок.method_6032(),
                игрок.field_13974.method_14257().method_8381(),
                мир.method_8532() / 24000L, мир.method_8532() % 24000L,
                мир.method_8546() ? "гроза" : мир.method_8419() ? "дождь" : "ясно"));
        }

        int борь = 0;
        for (class_3218 мир : сервер.method_3738()) {
            // The predicate accepts every entity of the type, so each Боря the world lookup
            // returns is logged through боря.
            for (BoryaEntity боря : мир.method_18198(ModEntities.BORYA, кто -> true)) {
                борь++;
                боря(номер, мир, боря);
            }
        }
        // The fallback line is written only when no world produced any Боря.
        if (борь == 0) {
            строка(номер, "Боря: рядом с тобой его нет, мир вокруг него не загружен");
        }

        // Saving comes after all the log lines, so the log keeps the state even if the save fails;
        // сохранить logs its own errors instead of throwing.
        SnapshotSaver.сохранить(сервер, номер);
    }

    /** Записать в лог то, что написал игрок. */
    public static void текст(int номер, String текст) {
        // Переносы строк заменяем на « / », чтобы запись в логе осталась одной строкой.
        String слова = текст.strip().replaceAll("\\s*\\R\\s*", " / ");
        // Outer whitespace is stripped first, and the regex also swallows spaces around each line
        // break, so "a \n  b" becomes "a / b". Blank or whitespace-only text logs the
        // closed-window message instead.
        строка(номер, слова.isEmpty() ? "окно закрыто без слов" : "написал: " + слова);
    }

    private static void боря(int номер, class_3218 мир, BoryaEntity боря) {
        // дом may be null, and the second line then prints нет instead of coordinates.
        var дом = боря.дом().дом();
        StringBuilder показатели = new StringBuilder();
        for (Meter показатель : боря.meters().all()) {
            // Each meter adds a leading space and one decimal, so meters read " name 3.0 name 7.5"
            // right after the health comma.
            показатели.append(String.format(Locale.ROOT, " %s %.1f",
                показатель.name(), показатель.value()));
        }
        строка(номер, String.format(Locale.ROOT,
            "Боря: %s, %s, дело «%s», здоровье %.1f,%s",
            место(боря), мир.method_27983().method_29177(),
            боря.tasks().now(), боря.method_6032(), показатели));

        строка(номер, String.format(Locale.ROOT,
            "Боря: дом %s, у дома %s, проводы %s, по приказу %s, дорога ходов %d, бил его %s; в мешке: %s",
            дом == null ? "нет" : String.format(Locale.ROOT, "%.0f %.0f", дом.x(), дом.z()),
            боря.уДома(), боря.проводить(), боря.ordered(), боря.getRoute().moves().size(),
            имя(боря.method_6065()), мешок(боря)));

        // The home line comes from дом, which centres on the nearest player rather than on this
        // Боря when one is found.
        строка(номер, дом(мир, боря));

        // Ticks become whole seconds by dividing by 20, so 39 ticks of silence log as 1 s.
        long молчит = боря.bubble().молчит() / 20L;
        StringBuilder фразы = new StringBuilder();
        for (Bubble.Прозвучала ф : боря.bubble().прозвучали()) {
            // Phrases are joined with "; " and have no separator before the first. Each age is
            // world time minus когда, also in whole seconds, and the place is added in brackets
            // only when it is not null.
            фразы.append(фразы.isEmpty() ? "" : "; ").append(String.format(Locale.ROOT,
                "«%s» %d с назад%s", ф.текст(), (мир.method_8510() - ф.когда()) / 20L,
                ф.место() == null ? "" : " (" + ф.место() + ")"));
        }
        строка(номер, String.format(Locale.ROOT,
            "Боря: молчит %d с; последние фразы: %s",
            молчит, фразы.isEmpty() ? "нет" : фразы));

        строка(номер, "Боря: " + боря.роща().дляОтметки(мир, боря));
        строка(номер, ЛогБеты.строка(мир, боря));

        // Candidates come from a box around Боря sized by ВОКРУГ. The filter drops this Боря
        // itself and keeps only mobs that pass method_5805 and Threat.угроза.
        List<class_1308> злые = мир.method_8390(class_1308.class,
            боря.method_5829().method_1014(ВОКРУГ),
            м -> м.method_5805() && м != боря && Threat.угроза(м));
        for (class_1308 злой : злые) {
            // Each threat's target from Threat.наКого goes through имя, so a mob with no target
            // logs никто.
            строка(номер, String.format(Locale.ROOT,
                "злой: %s%s в %.1f бл от Бори, %s, идёт на: %s",
                имя(злой), злой.method_6109() ? " (мелкий)" : "",
                злой.method_5739(боря), место(злой), имя(Threat.наКого(злой))));
        }
        // The empty-list line prints ВОКРУГ cast to int, so 40.0 reads as 40.
        if (злые.isEmpty()) {
            строка(номер, "злых ближе " + (int) ВОКРУГ + " блоков к Боре нет");
        }
    }

    private static String дом(class_3218 мир, BoryaEntity боря) {
        // Ближайший к Боре игрок в пределах 512 блоков, если он есть.
        class_3222 ты = мир.method_18460(боря, 512.0) instanceof class_3222 игрок
            ? игрок : null;
        // When no player qualifies, the estimate centres on Боря's own position. The radius 48 and
        // the found player, or null, are passed to HomeGuess.оценить.
        List<HomeGuess.HomeEstimate> все = HomeGuess.оценить(мир,
            ты != null ? ты.method_24515() : боря.method_24515(), 48, ты);

        HomeEvents события = боря.событияДома();
        String было = события.пункт() == null ? "событий дома не было"
            : "последнее событие дома: «" + события.пункт().name() + "»";

        // Even with no estimates the line still reports the last home event.
        if (все.isEmpty()) {
            return "Боря: дом на F9 — построек рядом с тобой нет; " + было;
        }
        // Only the first estimate is described, and the rest are counted in зон. A probability of
        // 0.734 prints as 73 %, because %.0f rounds and %% gives the percent sign.
        HomeGuess.HomeEstimate о = все.get(0);
        return String.format(Locale.ROOT,
            "Боря: дом на F9 — %.0f %%, ступень «%s»; улики: %s; материал: %s; зон %d; %s",
            100.0 * о.вероятность(), о.ступень().слово, о.словами(), о.материалом(),
            все.size(), было);
    }

    private static String мешок(BoryaEntity боря) {
        StringBuilder что = new StringBuilder();
        for (int i = 0; i < боря.bag().method_5439(); i++) {
            class_1799 вещь = боря.bag().method_5438(i);
            if (!вещь.method_7960()) {
                // Slots that method_7960 flags are skipped. The rest are listed as name and count
                // joined with ", ", and пусто stands for a bag with nothing listed.
                что.append(что.isEmpty() ? "" : ", ").append(вещь.method_7964().getString())
                    .append(" ").append(вещь.method_7947());
            }
        }
        return что.isEmpty() ? "пусто" : что.toString();
    }

    private static String место(class_1297 кто) {
        return String.format(Locale.ROOT, "%.1f %.1f %.1f",
            кто.method_23317(), кто.method_23318(), кто.method_23321());
    }

    private static String имя(class_1309 кто) {
        // A null entity, such as no attacker or no target, prints никто.
        return кто == null ? "никто" : кто.method_5477().getString();
    }

    private static void строка(int номер, String что) {
        // The ОТМЕТКА prefix with the number lets every line of one mark be found together in the
        // log.
        McFriend.LOGGER.info("ОТМЕТКА {} | {}", номер, что);
    }
}
