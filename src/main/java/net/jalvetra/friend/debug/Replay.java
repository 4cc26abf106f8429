/*
 * Loads a text recording of one trip and replays it in a server world, one step per server tick.
 * начать parses the file into a Recording, swaps in any saved surrounding blocks, and stores a
 * single Playback in the static field идёт. The end-of-tick handler advances a fractional
 * position, brings block changes up to the current tick, fires that tick's events, and moves the
 * actor, the mob dolls and the player stand. It also refreshes labels and sends route data.
 * Commands change speed, pause, labels or position through идёт. стоп undoes every world change
 * and removes every entity it spawned.
 */
package net.jalvetra.friend.debug;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.entity.WalkerEntity;
import net.jalvetra.friend.move.Move;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1531;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2248;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_8109;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

/**
 * Повтор записанного похода: актёр проигрывает кадры записи в мире, рядом
 * ставятся куклы мобов и стойка на месте игрока, блоки меняются по записи.
 *
 * <p>Команды {@code /повтор} доступны только в среде разработки.
 * Всё, что заводит повтор, помечено тегом {@link #МЕТКА}.
 */
public final class Replay {

    /** Тег всех сущностей, заведённых повтором. */
    public static final String МЕТКА = "mcfriend_povtor";

    /**
     * Only static members are used; no instance is ever made.
     */
    private Replay() {}

    /** Папка с записями; переопределяется свойством {@code mcfriend.replays}. */
    static final Path ПАПКА =
            Path.of(System.getProperty("mcfriend.replays", "Z:\\стенд-сервер\\отчёты\\повторы"));

    /** На сколько тиков до конца записи переходит {@code /повтор беда}. */
    private static final int ДО_БЕДЫ = 400;
    /** Как часто, в тиках, слать путь и частицы над целью. */
    private static final int ЧАСТИЦЫ_КАЖДЫЕ = 10;
    /** Флаги установки блоков при повторе. */
    private static final int ФЛАГИ = 50;
    /** Текущий повтор; одновременно идёт только один. */
    private static Playback идёт;

    /** Канал пути повтора в {@link RouteReport}. */
    private static final int КАНАЛ_ПОВТОРА = 3;

    /** Один кадр записи. */
    private static record Frame(double x, double y, double z, float поворот, float тело,
    		float голова, float наклон, float хп, int воздух, String флаги, int шаг) { }

    /** Перемена блока в записи: что было и что стало. */
    private static record BlockChange(int тик, class_2338 где, class_2680 было, class_2680 стало) { }

    /** Путь: точки и вид хода до каждой из них. */
    private static record Route(List<class_2338> куда, List<String> виды) { }

    /** Блок мира в заданном месте. */
    private static record BlockCell(class_2338 где, class_2680 как) { }

    /** Моб в кадре: куда встать кукле. */
    private static record MobFrame(int id, String тип, double x, double y, double z,
            float поворот, float тело, float голова, boolean ребёнок, String рука) { }

    /** Где стоял игрок в кадре. */
    private static record MarkerFrame(double x, double y, double z, float поворот,
            boolean наблюдатель) { }

    /** Разобранная запись похода. */
    private static final class Recording {
        /**
         * Set from the "поход" line; it stays 0 when that line is missing, and it appears in
         * replies and in the action-bar line.
         */
        int номер;
        /**
         * Long.MIN_VALUE means the file had no seed line; начать compares seeds only when this
         * differs from it.
         */
        long сид = Long.MIN_VALUE;
        /**
         * Kept until a "цель" line is read; the route packet and the particle column both use it.
         */
        class_2338 цель = class_2338.field_10980;
        /**
         * Both defaults stay when there is no "итог" line; everywhere messages are built, a reason
         * of "-" is shown as no reason at all.
         */
        String итог = "?";
        String почему = "-";
        /** Тик первого кадра. */
        int первый = -1;
        /**
         * Counts lines that threw during parsing; начать reports it to the player.
         */
        int плохих;
        /**
         * One frame per tick, starting at первый, so the frame for tick t sits at index t −
         * первый, with gaps already filled.
         */
        final List<Frame> кадры = new ArrayList<>();
        /**
         * Kept in file order; применитьДо walks this list with a cursor and compares ticks, so it
         * relies on the ticks not decreasing along the list.
         */
        final List<BlockChange> блоки = new ArrayList<>();
        /** По тику — путь, действующий с него. */
        final TreeMap<Integer, Route> пути = new TreeMap<>();
        /** По тику — предмет в руке с этого тика. */
        final TreeMap<Integer, String> руки = new TreeMap<>();
        /**
         * Ticks at which the actor swings its main hand.
         */
        final Set<Integer> взмахи = new HashSet<>();
        /**
         * Tick to damage-source name; удар turns the name into a source.
         */
        final TreeMap<Integer, String> удары = new TreeMap<>();
        /** Мобы по тикам. */
        final Map<Integer, List<MobFrame>> злые = new HashMap<>();
        /** Где стоял игрок по тикам. */
        final Map<Integer, MarkerFrame> ты = new HashMap<>();
        /**
         * Tick to activity caption; it is looked up with floorEntry, so a caption lasts until the
         * next entry.
         */
        final TreeMap<Integer, String> дела = new TreeMap<>();
        /** Реплики по тикам. */
        final Map<Integer, String> слова = new HashMap<>();

        /**
         * Last recorded tick; for example, with первый 100 and 50 frames it gives 149.
         */
        int последний() { return первый + кадры.size() - 1; }
    }

    /**
     * Splits each line on single spaces, and the first token picks the record kind. In text
     * fields, underscores stand for spaces. A line that throws any RuntimeException (a bad number
     * or a missing field) or a CommandSyntaxException (a bad block state) is skipped and counted
     * in плохих. An IOException from reading the file reaches the caller.
     */
    private static Recording прочитать(Path файл) throws IOException {
        Recording з = new Recording();
        // Block lookup used to parse the block-state strings in "б" lines.
        class_7225.class_7226<class_2248> реестр = class_7923.field_41175.method_46771();
        for (String строка : Files.readAllLines(файл, StandardCharsets.UTF_8)) {
            // Blank lines and comment lines are skipped before splitting, so they never count as
            // bad.
            if (строка.isEmpty() || строка.startsWith("#")) continue;
            String[] ч = строка.split(" ");
            try {
                switch (ч[0]) {
                    case "поход" -> з.номер = Integer.parseInt(ч[1]);
                    case "сид" -> з.сид = Long.parseLong(ч[1]);
                    case "цель" -> з.цель =
                            new class_2338(Integer.parseInt(ч[1]), Integer.parseInt(ч[2]), Integer.parseInt(ч[3]));
                    case "т" -> {
                        int тик = Integer.parseInt(ч[1]);
                        // The first frame line fixes первый; the positions of all later frames are
                        // measured from it.
                        if (з.первый < 0) з.первый = тик;
                        // Пропущенные тики заполняются копией предыдущего кадра.
                        while (!з.кадры.isEmpty() && з.первый + з.кадры.size() < тик) {
                            // Example: with первый 100, frames for 100 and 101 read, and tick 104
                            // next, two copies of frame 101 are added for ticks 102 and 103, then
                            // frame 104 goes in at index 4.
                            з.кадры.add(з.кадры.get(з.кадры.size() - 1));
                        }
                        з.кадры.add(new Frame(Double.parseDouble(ч[2]), Double.parseDouble(ч[3]),
                                Double.parseDouble(ч[4]), Float.parseFloat(ч[5]),
                                Float.parseFloat(ч[6]), Float.parseFloat(ч[7]),
                                Float.parseFloat(ч[8]), Float.parseFloat(ч[9]),
                                Integer.parseInt(ч[10]), ч[11], Integer.parseInt(ч[12])));
                    }
                    // Fields are tick, x y z, then the old and new block-state strings; both
                    // states are parsed through the registry.
                    case "б" -> з.блоки.add(new BlockChange(Integer.parseInt(ч[1]),
                            new class_2338(Integer.parseInt(ч[2]), Integer.parseInt(ч[3]), Integer.parseInt(ч[4])),
                            class_2259.method_41957(реестр, ч[5], false).comp_622(),
                            class_2259.method_41957(реестр, ч[6], false).comp_622()));
                    // Field 1 is the tick and field 3 holds steps separated by ";", each step
                    // "x,y,z,KIND"; "-" gives an empty route, which ход and линия treat as no
                    // route.
                    case "п" -> {
                        List<class_2338> куда = new ArrayList<>();
                        List<String> виды = new ArrayList<>();
                        if (!"-".equals(ч[3])) {
                            for (String ход : ч[3].split(";")) {
                                String[] к = ход.split(",");
                                куда.add(new class_2338(Integer.parseInt(к[0]), Integer.parseInt(к[1]), Integer.parseInt(к[2])));
                                виды.add(к[3]);
                            }
                        }
                        // A later "п" line with the same tick replaces the earlier route.
                        з.пути.put(Integer.parseInt(ч[1]), new Route(куда, виды));
                    }
                    // Tick to item id string; рука applies it from that tick onward.
                    case "р" -> з.руки.put(Integer.parseInt(ч[1]), ч[2]);
                    case "м" -> з.взмахи.add(Integer.parseInt(ч[1]));
                    case "у" -> з.удары.put(Integer.parseInt(ч[1]), ч[2]);
                    // Several mobs per tick are allowed: id, type, x y z, yaw, body, head, a baby
                    // flag equal to "1", and the held item id.
                    case "мб" -> з.злые.computeIfAbsent(Integer.parseInt(ч[1]), т -> new ArrayList<>())
                            .add(new MobFrame(Integer.parseInt(ч[2]), ч[3], Double.parseDouble(ч[4]),
                                    Double.parseDouble(ч[5]), Double.parseDouble(ч[6]),
                                    Float.parseFloat(ч[7]), Float.parseFloat(ч[8]),
                                    Float.parseFloat(ч[9]), "1".equals(ч[10]), ч[11]));
                    // At most one marker per tick; a later line for the same tick overwrites it.
                    case "ты" -> з.ты.put(Integer.parseInt(ч[1]),
                            new MarkerFrame(Double.parseDouble(ч[2]), Double.parseDouble(ч[3]),
                                    Double.parseDouble(ч[4]), Float.parseFloat(ч[5]),
                                    "1".equals(ч[6])));
                    // The text field is optional; without it an empty string is stored, and that
                    // still counts as an entry.
                    case "д" -> з.дела.put(Integer.parseInt(ч[1]), ч.length > 2 ? ч[2].replace('_', ' ') : "");
                    case "с" -> з.слова.put(Integer.parseInt(ч[1]), ч.length > 2 ? ч[2].replace('_', ' ') : "");
                    // Result and reason; список also reads a third field here, the duration in
                    // ticks.
                    case "итог" -> { з.итог = ч[1].replace('_', ' '); з.почему = ч[2].replace('_', ' '); }
                    default -> { } // незнакомые строки пропускаются
                }
            } catch (RuntimeException | CommandSyntaxException плохо) {
                // Битая строка не мешает читать остальные; их число сообщается игроку.
                з.плохих++;
            }
        }
        return з;
    }

    /** Идущий повтор: место на шкале и изменения в мире. */
    private static final class Playback {
        /**
         * The parsed recording; it is only read during playback.
         */
        final Recording запись;
        final class_3218 мир;
        /**
         * UUID of the player who started the replay, or null; игрок looks the player up by it each
         * time.
         */
        final UUID кто;
        /** Заводится, когда чанк под ним загружен. */
        WalkerEntity актёр;
        /** Куклы мобов по их id в записи. */
        final Map<Integer, class_1308> куклы = new HashMap<>();
        /**
         * Armor stand marking where the player stood; it is created only when a tick has a marker.
         */
        class_1531 ты;
        /** Дробный номер кадра от первого: скорость меньше единицы даёт доли. */
        double позиция;
        /** Сколько перемен блоков из записи уже применено. */
        int применено;
        /** Блоки мира до подмены окрестностью из записи — для возврата. */
        final List<BlockCell> стояло = new ArrayList<>();
        /** Последний тик, события которого уже сыграны. */
        int показан;
        /**
         * Frames advanced per server tick; the command limits it to 0.05–4, so 0.25 shows one
         * frame for four ticks.
         */
        double скорость = 1;
        /**
         * While paused, the position stays put, but each tick still re-places entities and
         * refreshes labels.
         */
        boolean пауза;
        /**
         * Controls both the name labels and the route and particle output in линия.
         */
        boolean надписи = true;
        /**
         * Set once the death status has been sent, so it is sent only once; перейти removes such
         * an actor.
         */
        boolean умер;
        /**
         * Makes the end message go out once per arrival at the end; перейти clears it.
         */
        boolean сказалКонец;
        /**
         * Last label text applied to the actor; an empty value also means the label was cleared.
         */
        String надпись = "";
        /**
         * Server ticks since the start, including ticks spent waiting for the chunk; the every-4
         * and every-10 output is paced from it.
         */
        long тики;

        Playback(Recording запись, class_3218 мир, UUID кто) {
            this.запись = запись;
            this.мир = мир;
            this.кто = кто;
            // Events are played only for ticks after показан, so anything at the first tick counts
            // as already shown.
            this.показан = запись.первый;
        }

        /**
         * Example: первый 100 and позиция 7.6 give tick 107.
         */
        int тик() { return запись.первый + (int) Math.floor(позиция); }
        /**
         * Index of the last frame, which is also the highest позиция can reach.
         */
        int всего() { return запись.кадры.size() - 1; }
        /**
         * The index is clamped into the list, so a position past either end still yields a frame.
         */
        Frame кадр() { return запись.кадры.get(class_3532.method_15340((int) Math.floor(позиция), 0, всего())); }
    }

    // --- старт и остановка ---

    /** Запускает повтор похода; возвращает текст ответа игроку. */
    public static String начать(class_3218 мир, int номер, class_3222 кто) {
        // The record is looked up only by number inside ПАПКА; any failure comes back as a reply
        // text, not an exception.
        Path файл = ПАПКА.resolve("поход-" + номер + ".txt");
        if (!Files.exists(файл)) {
            return "Нет записи " + файл + ". Прогони походы на стенде.";
        }
        Recording з;
        try {
            з = прочитать(файл);
        } catch (IOException беда) {
            return "Запись не читается: " + беда.getMessage();
        }
        // An empty recording is rejected before стоп runs, so a bad request leaves the running
        // replay untouched.
        if (з.кадры.isEmpty()) return "В записи нет ни одного кадра.";
        // The previous replay must give back its blocks before the new one records what stood in
        // the world.
        стоп(); // один повтор разом
        идёт = new Playback(з, мир, кто == null ? null : кто.method_5667());

        // Duration assumes 20 frames per second: 600 frames print as "30 с".
        StringBuilder ответ = new StringBuilder(String.format(Locale.ROOT,
                "Повтор похода %d: %s%s, %.0f с.", з.номер, з.итог,
                "-".equals(з.почему) ? "" : " (" + з.почему + ")", з.кадры.size() / 20.0));
        // Окрестность пути из записи ставится в мир; прежние блоки запоминаются для возврата.
        Path мирФайл = ПАПКА.resolve("поход-" + номер + ".мир");
        // Only cells whose current state differs by reference are changed and recorded in стояло,
        // so стоп restores exactly those cells.
        if (Files.exists(мирФайл)) {
            try {
                int поменяли = 0;
                for (BlockCell к : вокруг(мирФайл)) {
                    class_2680 было = мир.method_8320(к.где());
                    if (было == к.как()) continue;
                    идёт.стояло.add(new BlockCell(к.где(), было));
                    мир.method_8652(к.где(), к.как(), ФЛАГИ);
                    поменяли++;
                }
                ответ.append(" Мир вокруг пути — как на стенде: поправлено блоков ").append(поменяли).append('.');
            } catch (IOException | RuntimeException | CommandSyntaxException беда) {
                ответ.append(" Мир вокруг пути не прочитался: ").append(беда.getMessage()).append('.');
            }
        } else {
            ответ.append(" Мира вокруг пути в записи нет — деревья и корни могут не совпасть.");
        }
        // Checked only when the file had a seed line; a mismatch is only reported, and the replay
        // goes on.
        if (з.сид != Long.MIN_VALUE && мир.method_8412() != з.сид) {
            ответ.append(" ВНИМАНИЕ: у этого мира сид ").append(мир.method_8412())
                    .append(", а у записи ").append(з.сид).append(" — рельеф не совпадёт.");
        }
        if (з.плохих > 0) ответ.append(" Строк не прочитано: ").append(з.плохих).append('.');
        if (кто != null) {
            Frame к = з.кадры.get(0);
            // Игрок встаёт сбоку и выше первого кадра, глядя на актёра.
            кто.method_14251(мир, к.x() - 4, к.y() + 3, к.z(), -90f, 25f);
        }
        return ответ.toString();
    }

    /** Снимает повтор: возвращает блоки и убирает заведённые сущности. */
    public static void стоп() {
        // идёт is cleared first, so the tick handler stops at once and the load handler no longer
        // counts these entities as part of a show.
        Playback п = идёт;
        if (п == null) return;
        идёт = null;
        // Откатить все перемены из записи.
        применитьДо(п, Integer.MIN_VALUE, false);
        // Вернуть подменённую окрестность в обратном порядке.
        for (int i = п.стояло.size() - 1; i >= 0; i--) {
            BlockCell к = п.стояло.get(i);
            п.мир.method_8652(к.где(), к.как(), ФЛАГИ);
        }
        // The actor is removed only if something else has not removed it already.
        if (п.актёр != null && !п.актёр.method_31481()) п.актёр.method_31472();
        п.куклы.values().forEach(class_1297::method_31472);
        п.куклы.clear();
        if (п.ты != null) п.ты.method_31472();
    }

    /** Читает сжатую окрестность пути: строки палитры «з» и клетки «в». */
    private static List<BlockCell> вокруг(Path файл) throws IOException, CommandSyntaxException {
        class_7225.class_7226<class_2248> реестр = class_7923.field_41175.method_46771();
        List<class_2680> палитра = new ArrayList<>();
        List<BlockCell> клетки = new ArrayList<>();
        try (InputStream поток = Files.newInputStream(файл);
                BufferedReader чтение = new BufferedReader(new InputStreamReader(
                new GZIPInputStream(поток), StandardCharsets.UTF_8))) {
            String строка;
            while ((строка = чтение.readLine()) != null) {
                String[] ч = строка.split(" ");
                if ("з".equals(ч[0])) {
                    палитра.add(class_2259.method_41957(реестр, ч[2], false).comp_622());
                } else if ("в".equals(ч[0])) {
                    клетки.add(new BlockCell(new class_2338(Integer.parseInt(ч[1]), Integer.parseInt(ч[2]),
                            Integer.parseInt(ч[3])), палитра.get(Integer.parseInt(ч[4]))));
                }
            }
        }
        return клетки;
    }

    // --- доступ снаружи ---

    /** Актёр текущего повтора или null. */
    public static class_1297 актёр() {
        // идёт is read once into a local so the null check and the read see the same replay.
        Playback п = идёт;
        return п == null ? null : п.актёр;
    }

    /** Какой тик сейчас на сцене; -1 — повтора нет или актёр ещё не заведён. */
    public static int тикПоказа() {
        Playback п = идёт;
        // Returns −1 until the actor exists, even while a replay is waiting for its chunk.
        return п == null || п.актёр == null ? -1 : п.тик();
    }

    // --- покадровый шаг ---

    private static void тик(MinecraftServer сервер) {
        Playback п = идёт;
        if (п == null) return;
        п.тики++;

        // Covers both the first run and an actor that was removed from the world; either way a new
        // one is made at the current frame.
        if (п.актёр == null || п.актёр.method_31481()) { // не заведён или убран
            п.актёр = null;
            Frame к = п.кадр();
            // Returns early on every tick until the chunk at the current frame is loaded, so
            // nothing else in the replay runs meanwhile.
            if (!п.мир.method_37118(class_2338.method_49637(к.x(), к.y(), к.z()))) return; // чанк не загружен
            завестиАктёра(п);
            // Перемены до текущего тика применяются молча.
            применитьДо(п, п.тик(), false);
            п.показан = п.тик();
        }

        // Clamped at всего; at speed 0.5, two server ticks pass per frame.
        if (!п.пауза) п.позиция = Math.min(п.всего(), п.позиция + п.скорость);
        int сейчас = п.тик();

        применитьДо(п, сейчас, true);
        // События всех тиков, пройденных с прошлого шага.
        for (int т = п.показан + 1; т <= сейчас; т++) {
            if (п.запись.взмахи.contains(т)) п.актёр.method_6104(class_1268.field_5808);
            String чем = п.запись.удары.get(т);
            if (чем != null) п.мир.method_48760(п.актёр, удар(п.актёр, чем));
            String сказал = п.запись.слова.get(т);
            if (сказал != null) сказать(п, "Боря: «" + сказал + "»");
        }
        п.показан = Math.max(п.показан, сейчас);
        // Passing false swaps the item only when the wanted id differs from the held one.
        рука(п, false);

        поставить(п);
        вокруг(п);

        // Becomes true once позиция is clamped to the last frame and stays true while there.
        boolean конец = п.позиция >= п.всего();
        // Запись кончилась гибелью — показать смерть актёра.
        if (конец && "погиб".equals(п.запись.итог) && !п.умер) {
            п.мир.method_8421(п.актёр, (byte) 3);
            п.умер = true;
        }
        if (конец && !п.сказалКонец) {
            п.сказалКонец = true;
            сказать(п, "Конец записи: " + п.запись.итог
                    + ("-".equals(п.запись.почему) ? "" : " (" + п.запись.почему + ")")
                    + ". Назад — /повтор беда или /повтор тик N, убрать — /повтор стоп.");
        }
        надписи(п);
    }

    private static void завестиАктёра(Playback п) {
        // Creation can return null; the actor then stays null and the next tick tries again.
        WalkerEntity актёр = ModEntities.WALKER.method_5883(п.мир);
        if (актёр == null) return;
        // The tag lets the load handler and cleanup recognise entities from the replay.
        актёр.method_5780(МЕТКА);
        актёр.method_5977(true);
        актёр.method_5875(true);
        актёр.method_5684(true);
        Frame к = п.кадр();
        актёр.method_5808(к.x(), к.y(), к.z(), к.поворот(), к.наклон());
        актёр.method_5847(к.голова());
        актёр.method_5636(к.тело());
        // Assigned before the actor is added to the world, so the load handler finds it as the
        // current actor and keeps it.
        п.актёр = актёр;
        // A fresh actor may show the death again when it reaches the end.
        п.умер = false;
        // Clearing the stored label forces the next label update to write the name onto the new
        // entity.
        п.надпись = "";
        // true forces the item onto the new entity even if the ids already match.
        рука(п, true);
        п.мир.method_8649(актёр);
    }

    /** Ставит актёра между соседними кадрами по дробной позиции. */
    private static void поставить(Playback п) {
        List<Frame> кадры = п.запись.кадры;
        int i = class_3532.method_15340((int) Math.floor(п.позиция), 0, кадры.size() - 1);
        int j = Math.min(i + 1, кадры.size() - 1);
        float доля = (float) (п.позиция - Math.floor(п.позиция));
        Frame а = кадры.get(i);
        Frame б = кадры.get(j);

        п.актёр.method_5814(
                class_3532.method_16436(доля, а.x(), б.x()),
                class_3532.method_16436(доля, а.y(), б.y()),
                class_3532.method_16436(доля, а.z(), б.z()));
        п.актёр.method_36456(class_3532.method_17821(доля, а.поворот(), б.поворот()));
        п.актёр.method_5636(class_3532.method_17821(доля, а.тело(), б.тело()));
        п.актёр.method_5847(class_3532.method_17821(доля, а.голова(), б.голова()));
        п.актёр.method_36457(class_3532.method_16439(доля, а.наклон(), б.наклон()));
        п.актёр.method_18799(class_243.field_1353);
    }

    /** Ставит кукол мобов и стойку игрока по текущему тику записи. */
    private static void вокруг(Playback п) {
        Set<Integer> есть = new HashSet<>();
        for (MobFrame з : п.запись.злые.getOrDefault(п.тик(), List.of())) {
            class_1308 кукла = п.куклы.get(з.id());
            if (кукла == null || кукла.method_31481()) кукла = завестиКуклу(п, з);
            // If the doll cannot be created, the id is left out of есть and nothing is placed for
            // it.
            if (кукла == null) continue;
            есть.add(з.id());
            кукла.method_5814(з.x(), з.y(), з.z());
            кукла.method_36456(з.поворот());
            кукла.method_5636(з.тело());
            кукла.method_5847(з.голова());
            кукла.method_18799(class_243.field_1353);
        }
        // Мобов, которых в этом тике нет, убрать.
        п.куклы.entrySet().removeIf(е -> {
            if (есть.contains(е.getKey())) return false;
            е.getValue().method_31472();
            return true;
        });
        // With no marker for this tick, the stand stays where it was last put.
        MarkerFrame ты = п.запись.ты.get(п.тик());
        if (ты == null) return;
        if (п.ты == null || п.ты.method_31481()) {
            class_1531 стойка = class_1299.field_6131.method_5883(п.мир);
            if (стойка == null) return;
            стойка.method_5780(МЕТКА);
            стойка.method_5875(true);
            стойка.method_5684(true);
            стойка.method_5808(ты.x(), ты.y(), ты.z(), ты.поворот(), 0f);
            // Stored before being added to the world, so the load handler keeps it.
            п.ты = стойка;
            п.мир.method_8649(стойка);
        }
        п.ты.method_5814(ты.x(), ты.y(), ты.z());
        п.ты.method_36456(ты.поворот());
        // With labels off the name is set to null and hidden, so filming shows a bare stand.
        п.ты.method_5665(п.надписи
                ? class_2561.method_43470(ты.наблюдатель() ? "ТЫ (наблюдатель)" : "ТЫ")
                : null);
        п.ты.method_5880(п.надписи);
    }

    private static class_1308 завестиКуклу(Playback п, MobFrame з) {
        // An unknown type id, a failed creation, or an entity that is not a class_1308 gives null;
        // the doll is then retried on every tick it appears.
        if (!(class_1299.method_5898(з.тип()).map(т -> т.method_5883(п.мир)).orElse(null)
                instanceof class_1308 кукла)) return null;
        кукла.method_5780(МЕТКА);
        кукла.method_5977(true);
        кукла.method_5875(true);
        кукла.method_5684(true);
        кукла.method_5803(true);
        кукла.method_7217(з.ребёнок());
        кукла.method_5673(class_1304.field_6173,
                new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(з.рука()))));
        кукла.method_5808(з.x(), з.y(), з.z(), з.поворот(), 0f);
        // Put into the map before it is added to the world, so the load handler keeps it.
        п.куклы.put(з.id(), кукла);
        п.мир.method_8649(кукла);
        return кукла;
    }

    // --- блоки ---

    /**
     * Доводит блоки до тика: вперёд применяет перемены (с эффектами, если
     * {@code живьём}), назад откатывает их.
     */
    private static void применитьДо(Playback п, int тик, boolean живьём) {
        List<BlockChange> блоки = п.запись.блоки;
        while (п.применено < блоки.size() && блоки.get(п.применено).тик() <= тик) {
            BlockChange б = блоки.get(п.применено++);
            п.мир.method_8652(б.где(), б.стало(), ФЛАГИ);
            if (живьём) эффект(п.мир, б);
        }
        while (п.применено > 0 && блоки.get(п.применено - 1).тик() > тик) {
            BlockChange б = блоки.get(--п.применено);
            п.мир.method_8652(б.где(), б.было(), ФЛАГИ);
        }
    }

    /** Воздух или жидкость. */
    private static boolean пусто(class_2680 блок) {
        return блок.method_26215() || блок.method_26204() instanceof class_2404;
    }

    /** Частицы ломки или звук установки блока. */
    private static void эффект(class_3218 мир, BlockChange б) {
        if (!пусто(б.было()) && пусто(б.стало())) {
            мир.method_20290(2001, б.где(), class_2248.method_9507(б.было()));
        } else if (пусто(б.было()) && !пусто(б.стало())) {
            class_2498 звук = б.стало().method_26231();
            мир.method_8396(null, б.где(), звук.method_10598(), class_3419.field_15245,
                    (звук.method_10597() + 1.0F) / 2.0F, звук.method_10599() * 0.8F);
        }
    }

    private static void рука(Playback п, boolean всегда) {
        // Uses the newest entry at or before the current tick; before the first entry the hand is
        // empty ("minecraft:air").
        Map.Entry<Integer, String> было = п.запись.руки.floorEntry(п.тик());
        String надо = было == null ? "minecraft:air" : было.getValue();
        String сейчас = class_7923.field_41178.method_10221(п.актёр.method_6047().method_7909()).toString();
        if (всегда || !сейчас.equals(надо)) {
            п.актёр.method_6122(class_1268.field_5808,
                    new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(надо))));
        }
    }

    /** Источник урона по имени из записи. */
    private static class_1282 удар(class_1297 кому, String чем) {
        class_8109 источники = кому.method_48923();
        return switch (чем) {
            case "inWall" -> источники.method_48822();
            case "lava" -> источники.method_48817();
            case "inFire" -> источники.method_48794();
            case "onFire" -> источники.method_48813();
            case "drown" -> источники.method_48824();
            case "fall" -> источники.method_48827();
            default -> источники.method_48830();
        };
    }

    // --- шкала и вывод ---

    private static void перейти(Playback п, int тик) {
        п.позиция = class_3532.method_15340(тик - п.запись.первый, 0, п.всего());
        п.сказалКонец = false;
        // Погибшего актёра убрать: следующий тик заведёт нового.
        if (п.умер && п.актёр != null) { п.актёр.method_31472(); п.актёр = null; }
        // Without an actor, the blocks are caught up later when the tick handler spawns it.
        if (п.актёр != null) {
            применитьДо(п, п.тик(), false);
            рука(п, true);
            поставить(п);
        }
        // События до нового места не играются.
        п.показан = п.тик();
    }

    private static void надписи(Playback п) {
        Frame к = п.кадр();
        // Air is turned into bubbles, rounded up per 30 and clamped to 0–10: 300 gives 10, 45
        // gives 2, and anything at or below 0 gives 0.
        int пузыри = class_3532.method_15340((int) Math.ceil(к.воздух() / 30.0), 0, 10);
        Map.Entry<Integer, String> дело = п.запись.дела.floorEntry(п.тик());
        String надпись = (дело == null ? "" : дело.getValue() + " · ") + ход(п, к)
                + " · воздух " + пузыри + "/10 · хп " + Math.round(к.хп());

        if (п.надписи) {
            // Имя обновляется, только когда текст изменился.
            if (!надпись.equals(п.надпись)) п.актёр.method_5665(class_2561.method_43470(надпись));
            п.актёр.method_5880(true);
            п.надпись = надпись;
        } else if (!п.надпись.isEmpty()) {
            п.актёр.method_5665(null);
            п.актёр.method_5880(false);
            п.надпись = "";
        }

        class_3222 кто = игрок(п);
        if (кто == null) return;

        // Строка над хотбаром раз в 4 тика.
        if (п.тики % 4 == 0) {
            кто.method_7353(class_2561.method_43470(String.format(Locale.ROOT,
                    "повтор %d · %.1f с из %.1f · ×%s%s · %s", п.запись.номер,
                    п.позиция / 20.0, п.всего() / 20.0, скорость(п.скорость),
                    п.пауза ? " · пауза" : "", надпись)), true);
        }
        if (п.тики % ЧАСТИЦЫ_КАЖДЫЕ == 0) линия(п, кто, к);
    }

    /** Шлёт игроку путь и цель, над целью — столб частиц. */
    private static void линия(Playback п, class_3222 кто, Frame к) {
        // Only when labels are on and a non-empty route is in effect is the packet filled. The
        // steps start at the actor's current block, so there is one more step than kinds. Unknown
        // kind names become ordinal 0, and a negative frame step becomes 0. Otherwise an empty
        // packet with step −1 and no target is still sent.
        Map.Entry<Integer, Route> e = п.запись.пути.floorEntry(п.тик());
        List<class_2338> шаги = new ArrayList<>();
        List<Integer> виды = new ArrayList<>();
        int шаг = -1;
        if (п.надписи && e != null && !e.getValue().куда().isEmpty()) {
            Route путь = e.getValue();
            шаги.add(п.актёр.method_24515()); // путь начинается от актёра
            шаги.addAll(путь.куда());
            for (String вид : путь.виды()) {
                int номер = 0;
                try { номер = Move.Kind.valueOf(вид).ordinal(); } catch (IllegalArgumentException ignored) { }
                виды.add(номер);
            }
            шаг = Math.max(0, к.шаг());
        }
        ServerPlayNetworking.send(кто, new RouteReport(п.актёр.method_5628(), шаги, виды, шаг,
                п.надписи ? п.запись.цель : null, КАНАЛ_ПОВТОРА));
        if (п.надписи) {
            // Four particles rise one block apart from the target's centre and are sent to this
            // player only.
            for (int h = 0; h < 4; h++) {
                п.мир.method_14166(кто, new class_2390(new Vector3f(0.6f, 0.3f, 1f), 2f),
                        true, п.запись.цель.method_10263() + 0.5,
                        п.запись.цель.method_10264() + 0.5 + h,
                        п.запись.цель.method_10260() + 0.5, 2, 0.1, 0.1, 0.1, 0.0);
            }
        }
    }

    /** Текущий ход словами по пути и шагу кадра. */
    private static String ход(Playback п, Frame к) {
        Map.Entry<Integer, Route> путь = п.запись.пути.floorEntry(п.тик());
        // If there is no route or the frame's step lies past its kinds, the text is "стоит"; the
        // "d" flag in the frame adds "думает".
        String ход = путь != null && к.шаг() >= 0 && к.шаг() < путь.getValue().виды().size()
                ? словом(путь.getValue().виды().get(к.шаг())) : "стоит";
        return к.флаги().contains("d") ? ход + " · думает" : ход;
    }

    /**
     * Move kind names map to short Russian words; any other name is returned as it is.
     */
    private static String словом(String вид) {
        return switch (вид) {
            case "WALK" -> "шаг";
            case "DIAGONAL" -> "наискось";
            case "ASCEND" -> "вверх";
            case "DESCEND" -> "вниз";
            case "JUMP" -> "прыжок";
            case "DROP" -> "сход";
            case "DIG" -> "копает";
            case "DOOR" -> "дверь";
            case "SWIM" -> "плывёт";
            case "LADDER" -> "лестница";
            case "BRIDGE" -> "мост";
            case "PILLAR" -> "столб";
            default -> вид;
        };
    }

    private static String скорость(double скорость) {
        // Whole speeds print without a fraction (2.0 → "2"); others print with two decimals and
        // the trailing zeros dropped (0.50 → "0.5", 0.25 → "0.25").
        return скорость == Math.rint(скорость)
                ? String.valueOf((int) скорость) : String.format(Locale.ROOT, "%.2f", скорость).replaceAll("0+$", "");
    }

    private static class_3222 игрок(Playback п) {
        // The player is looked up by UUID each call, so a reconnected player still gets output;
        // null when offline or when no player started the replay.
        return п.кто == null ? null : п.мир.method_8503().method_3760().method_14602(п.кто);
    }

    /** Сообщение в чат игроку, запустившему повтор. */
    private static void сказать(Playback п, String текст) {
        class_3222 кто = игрок(п);
        if (кто != null) кто.method_43496(class_2561.method_43470(текст));
    }

    // --- команды ---

    public static void register() {
        if (!FabricLoader.getInstance().isDevelopmentEnvironment()) return;

        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> dispatcher.register(
                class_2170.method_9247("повтор")
                        .requires(кто -> кто.method_9259(2))
                        .executes(c -> список(c.getSource()))
                        .then(class_2170.method_9244("номер",
                                        com.mojang.brigadier.arguments.IntegerArgumentType.integer(1))
                                .executes(c -> пуск(c.getSource(),
                                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(c, "номер"))))
                        .then(class_2170.method_9247("пауза")
                                .executes(c -> сПоказом(c.getSource(), п -> {
                                    п.пауза = !п.пауза;
                                    return п.пауза ? "Пауза. Ещё раз /повтор пауза — дальше." : "Дальше.";
                                })))
                        .then(class_2170.method_9247("скорость")
                                .then(class_2170.method_9244("во_сколько",
                                                com.mojang.brigadier.arguments.DoubleArgumentType.doubleArg(0.05, 4))
                                        .executes(c -> сПоказом(c.getSource(), п -> {
                                            п.скорость = com.mojang.brigadier.arguments.DoubleArgumentType.getDouble(c, "во_сколько");
                                            return "Скорость ×" + скорость(п.скорость) + ".";
                                        }))))
                        .then(class_2170.method_9247("беда")
                                .executes(c -> сПоказом(c.getSource(), п -> {
                                    // Jumps ДО_БЕДЫ ticks before the last frame, which the reply
                                    // calls 20 seconds at 20 ticks per second, and unpauses; a
                                    // short recording clamps to frame 0.
                                    перейти(п, п.запись.последний() - ДО_БЕДЫ);
                                    п.пауза = false;
                                    return "За 20 секунд до конца записи.";
                                })))
                        .then(class_2170.method_9247("тик")
                                .then(class_2170.method_9244("n", com.mojang.brigadier.arguments.IntegerArgumentType.integer(0))
                                        .executes(c -> сПоказом(c.getSource(), п -> {
                                            перейти(п, com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(c, "n"));
                                            return "Тик " + п.тик() + " из " + п.запись.последний() + ".";
                                        }))))
                        .then(class_2170.method_9247("надписи")
                                .executes(c -> сПоказом(c.getSource(), п -> {
                                    п.надписи = !п.надписи;
                                    return п.надписи ? "Надписи и путь включены." : "Надписи и путь выключены — можно снимать.";
                                })))
                        .then(class_2170.method_9247("стоп")
                                .executes(c -> {
                                    boolean был = идёт != null;
                                    стоп();
                                    c.getSource().method_9226(() -> class_2561.method_43470(был
                                            ? "Повтор убран, блоки вернул как было." : "Повтора нет."), false);
                                    return 1;
                                }))
        ));

        ServerTickEvents.END_SERVER_TICK.register(Replay::тик);
        // Undoes the replay's blocks and entities while the server is stopping.
        ServerLifecycleEvents.SERVER_STOPPING.register(сервер -> стоп());

        // Сущности с меткой повтора, не принадлежащие текущему показу
        // (например, оставшиеся после перезапуска), убираются при загрузке.
        ServerEntityEvents.ENTITY_LOAD.register((сущность, мир) -> {
            // идёт is read once, so the checks below see a single replay.
            Playback п = идёт;
            if (!сущность.method_5752().contains(МЕТКА)) return;
            // Only the current show's own entities are kept; every other tagged entity is removed,
            // including all of them when no replay is running.
            if (п != null && (п.актёр == сущность || п.ты == сущность || п.куклы.containsValue(сущность))) return;
            сущность.method_31472();
        });
    }

    private static int пуск(class_2168 кто, int номер) {
        // The replay runs in the world given by the server's method_30002; with no player in the
        // source, начать gets null and skips the teleport and messages.
        String ответ = начать(кто.method_9211().method_30002(), номер, кто.method_44023());
        кто.method_9226(() -> class_2561.method_43470(ответ), false);
        return 1;
    }

    /**
     * With no replay it sends an error and returns 0; otherwise it applies the change and replies
     * with the text the change returns.
     */
    private static int сПоказом(class_2168 кто, java.util.function.Function<Playback, String> что) {
        Playback п = идёт;
        if (п == null) {
            кто.method_9213(class_2561.method_43470("Повтора нет. Начать: /повтор <номер>."));
            return 0;
        }
        String ответ = что.apply(п);
        кто.method_9226(() -> class_2561.method_43470(ответ), false);
        return 1;
    }

    /** Список записанных походов с итогами. */
    private static int список(class_2168 кто) {
        TreeMap<Integer, String> всё = new TreeMap<>();
        try (DirectoryStream<Path> файлы = Files.newDirectoryStream(ПАПКА, "поход-*.txt")) {
            for (Path файл : файлы) {
                String имя = файл.getFileName().toString();
                int номер = Integer.parseInt(имя.substring("поход-".length(), имя.length() - ".txt".length()));
                String итог = "не дописан";
                for (String строка : Files.readAllLines(файл, StandardCharsets.UTF_8)) {
                    if (строка.startsWith("итог ")) {
                        String[] ч = строка.split(" ");
                        итог = ч[1].replace('_', ' ') + ("-".equals(ч[2]) ? "" : " (" + ч[2].replace('_', ' ') + ")")
                                + String.format(Locale.ROOT, ", %.0f с", Integer.parseInt(ч[3]) / 20.0);
                    }
                }
                всё.put(номер, итог);
            }
        } catch (IOException | RuntimeException беда) {
            кто.method_9213(class_2561.method_43470("Записи не читаются: " + ПАПКА + " — " + беда.getMessage()));
            return 0;
        }
        if (всё.isEmpty()) {
            кто.method_9213(class_2561.method_43470("Записей нет в " + ПАПКА + ". Прогони походы на стенде."));
            return 0;
        }
        StringBuilder текст = new StringBuilder("Записи походов:");
        for (Map.Entry<Integer, String> одна : всё.entrySet()) текст.append("\n  ").append(одна.getKey()).append(" — ").append(одна.getValue());
        текст.append("\nПоказать: /повтор <номер>.");
        кто.method_9226(() -> class_2561.method_43470(текст.toString()), false);
        return 1;
    }
}
