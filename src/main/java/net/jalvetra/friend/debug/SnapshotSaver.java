/*
 * Writes one debug snapshot into a new folder named by the current time and the mark number.
 * сохранить goes through the online players and every Боря in every world. For each one it saves
 * the NBT and, through вокруг, collects the chunk positions around them per world. It then writes
 * those chunks, flushes and copies the mod's data files, writes the text summary что.txt, and logs
 * the folder size and the time taken. Any exception stops the remaining steps and is logged as a
 * warning, so files already written stay in the folder.
 */
package net.jalvetra.friend.debug;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ModEntities;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1299;
import net.minecraft.class_1923;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_2818;
import net.minecraft.class_2852;
import net.minecraft.class_3218;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Снимок мира для отладки: NBT игроков, Борь и участков вокруг них, файлы данных
 * {@code mcfriend_} и сводка в {@code что.txt}.
 */
public final class SnapshotSaver {
    /** На сколько участков в каждую сторону брать соседей. */
    static final int КУСКОВ = 2;

    private SnapshotSaver() {}

    /**
     * The timestamp comes first in the folder name, so folders sort by time. The _number suffix
     * keeps two marks made in the same second apart.
     */
    private static final DateTimeFormatter КОГДА =
        DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    /** Куда складываются снимки. */
    public static Path папка() {
        // Snapshots go to mcfriend/отметки under the game directory, one subfolder per mark.
        return FabricLoader.getInstance().getGameDir().resolve("mcfriend").resolve("отметки");
    }

    /**
     * Сохранить всё под общим номером с логом.
     *
     * <p>Ошибки не пробрасываются, а пишутся в лог.
     */
    public static void сохранить(MinecraftServer сервер, int номер) {
        // This is the start time for the duration logged at the end; nanoseconds divided by
        // 1_000_000 give milliseconds.
        long начал = System.nanoTime();
        try {
            Path куда = папка().resolve(LocalDateTime.now().format(КОГДА) + "_" + номер);
            Files.createDirectories(куда);

            // Maps each world to chunk positions, filled by вокруг. The linked map and sets keep
            // first-seen order, and the sets drop positions shared by nearby players or Борь.
            Map<class_3218, Set<class_1923>> куски = new LinkedHashMap<>();
            StringBuilder что = new StringBuilder();
            class_3218 верх = сервер.method_30002();
            // The header takes game time, day and weather from the world returned by method_30002.
            // Day and time of day are split by 24000, the same way as in the log.
            что.append(String.format(Locale.ROOT,
                "отметка %d; мир «%s», зерно %d; игровое время %d, день %d, время дня %d, %s%n",
                номер, сервер.method_27728().method_150(), верх.method_8412(),
                верх.method_8510(), верх.method_8532() / 24000L, верх.method_8532() % 24000L,
                верх.method_8546() ? "гроза" : верх.method_8419() ? "дождь" : "ясно"));

            int вас = 0;
            for (var игрок : сервер.method_3760().method_14571()) {
                вокруг(куски, игрок.method_51469(), игрок.method_31476());
                // The first player's NBT is written to ты.nbt, each further player's to ты-N.nbt.
                class_2507.method_30614(игрок.method_5647(new class_2487()),
                    куда.resolve(++вас == 1 ? "ты.nbt" : "ты-" + вас + ".nbt"));
                что.append(String.format(Locale.ROOT, "ты: %.2f %.2f %.2f, %s%n",
                    игрок.method_23317(), игрок.method_23318(), игрок.method_23321(),
                    игрок.method_51469().method_27983().method_29177()));
            }

            int борь = 0;
            for (class_3218 мир : сервер.method_3738()) {
                for (BoryaEntity боря : мир.method_18198(
                        ModEntities.BORYA, кто -> true)) {
                    борь++;
                    вокруг(куски, мир, боря.method_31476());
                    class_2487 весь = боря.method_5647(new class_2487());
                    // An "id" string built from the entity's type is added to the tag that
                    // method_5647 filled.
                    весь.method_10582("id", class_1299.method_5890(
                        боря.method_5864()).toString());
                    // Files are numbered by a running count across all worlds. The first Боря
                    // found is боря-1.nbt, which matches "Боря 1" in the summary.
                    class_2507.method_30614(весь, куда.resolve("боря-" + борь + ".nbt"));
                    что.append(String.format(Locale.ROOT,
                        "Боря %d: %.2f %.2f %.2f, %s, дело «%s»%n",
                        борь, боря.method_23317(), боря.method_23318(), боря.method_23321(),
                        мир.method_27983().method_29177(), боря.tasks().now()));
                }
            }

            int всего = 0;
            for (var один : куски.entrySet()) {
                class_3218 мир = один.getKey();
                class_2499 список = new class_2499();
                // Positions for which method_21730 returns null are skipped. The summary therefore
                // shows saved out of requested, such as 20 из 25.
                for (class_1923 позиция : один.getValue()) {
                    class_2818 кусок = мир.method_14178().method_21730(
                        позиция.field_9181, позиция.field_9180);
                    if (кусок != null) {
                        список.add(class_2852.method_12410(мир, кусок));
                    }
                }
                class_2487 всё = new class_2487();
                // Мир записываем, чтобы было ясно, к какому измерению относятся участки.
                всё.method_10582("мир", мир.method_27983().method_29177().toString());
                всё.method_10566("куски", список);
                // Each world gets one file, named through имяФайла.
                class_2507.method_30614(всё, куда.resolve("куски-" + имяФайла(мир) + ".nbt"));
                всего += список.size();
                что.append(String.format(Locale.ROOT, "куски %s: %d из %d%n",
                    мир.method_27983().method_29177(), список.size(), один.getValue().size()));
            }
            // Записать данные мира на диск, прежде чем копировать их файлы.
            верх.method_17983().method_125();

            // Only files in the world's data directory whose names start with mcfriend_ are
            // copied. If that directory is missing, an empty данные folder is still created.
            Path данные = сервер.method_27050(class_5218.field_24188).resolve("data");
            Path данныеКуда = куда.resolve("данные");
            Files.createDirectories(данныеКуда);
            if (Files.isDirectory(данные)) {
                // Files.list holds the directory open, so try-with-resources closes it.
                try (var файлы = Files.list(данные)) {
                    for (Path ф : (Iterable<Path>) файлы::iterator) {
                        if (ф.getFileName().toString().startsWith("mcfriend_")) {
                            Files.copy(ф, данныеКуда.resolve(ф.getFileName()));
                        }
                    }
                }
            }

            Files.writeString(куда.resolve("что.txt"), что.toString());
            long байт;
            // The size is the sum of all regular files under the folder, including что.txt written
            // just before. It is logged in whole KB, so 3000 bytes shows as 2.
            try (var все = Files.walk(куда)) {
                байт = все.filter(путь -> Files.isRegularFile(путь))
                    .mapToLong(файл -> файл.toFile().length()).sum();
            }
            McFriend.LOGGER.info("ОТМЕТКА {} | снимок мира: {} — кусков {}, Борь {}, {} КБ, {} мс",
                номер, куда.getFileName(), всего, борь, байт / 1024,
                (System.nanoTime() - начал) / 1_000_000);
        } catch (Exception беда) {
            // Only the exception's text is logged, without a stack trace, and nothing is rethrown.
            McFriend.LOGGER.warn("ОТМЕТКА {} | снимок мира не сохранился: {}", номер,
                беда.toString());
        }
    }

    /** Участок, где он стоял, — и соседи на {@link #КУСКОВ} в каждую сторону. */
    private static void вокруг(Map<class_3218, Set<class_1923>> куски, class_3218 мир,
            class_1923 середина) {
        // Each centre adds a square of (2·КУСКОВ+1)² positions. With 2 and a centre of 3, -1, that
        // is 25 chunks spanning x 1..5 and z -3..1; the set absorbs overlaps with earlier centres.
        Set<class_1923> свои = куски.computeIfAbsent(мир, м -> new LinkedHashSet<>());
        for (int dx = -КУСКОВ; dx <= КУСКОВ; dx++) {
            for (int dz = -КУСКОВ; dz <= КУСКОВ; dz++) {
                свои.add(new class_1923(середина.field_9181 + dx, середина.field_9180 + dz));
            }
        }
    }

    /** Id мира без ':' и '/', чтобы годился в имя файла. */
    private static String имяФайла(class_3218 мир) {
        // For example, minecraft:the_nether becomes minecraft_the_nether.
        return мир.method_27983().method_29177().toString().replace(':', '_').replace('/', '_');
    }
}
