/*
 * Records players into per-session text files on the server. The command, the tick, the connection
 * hooks and the block-break and use callbacks all end in строка, which looks up the player's
 * writer in ПИШЕМ and appends one time-stamped line. ПИШЕМ is the only shared state: начать adds a
 * writer, and переключить, the disconnect hook, закрытьВсё and a failed write remove and close it.
 * A player with no entry is silently skipped by every event, so starting or stopping needs no
 * other bookkeeping.
 */
package net.jalvetra.friend.debug;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_2170;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3486;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * {@code /запись} — включает и выключает запись игрока в файл в {@code mcfriend/игрок/}: каждый
 * второй тик положение, взгляд, вода, воздух, земля, движение, здоровье и предмет в руке, а также
 * сломанные блоки и нажатия ПКМ. При входе игрока запись начинается сама.
 */
public final class PlayerTrace {

    private PlayerTrace() {}

    /**
     * The start time goes into the file name to the second; when that file is already taken by
     * another start within the same second, the player's UUID is added to the name.
     */
    private static final DateTimeFormatter ИМЯ = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
    /**
     * The prefix of every body line is the time of day only.
     */
    private static final DateTimeFormatter ЧАСЫ = DateTimeFormatter.ofPattern("HH:mm:ss");

    /** у кого сейчас идёт запись в файл; пусто — запись ни у кого не идёт */
    private static final Map<UUID, BufferedWriter> ПИШЕМ = new HashMap<>();

    public static void register() {
        // The command toggles recording for the player who runs it and replies with the text from
        // переключить. It returns 1 even when opening the file failed.
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, environment) ->
                dispatcher.register(class_2170.method_9247("запись")
                        .executes(c -> {
                            var кто = c.getSource().method_9207();
                            c.getSource().method_9226(() -> class_2561.method_43470(переключить(кто)), false);
                            return 1;
                        })));

        ServerTickEvents.END_SERVER_TICK.register(PlayerTrace::тик);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> закрытьВсё());
        // The join hook skips players who already have a writer, so a second writer is never
        // opened over the first. The result of начать is dropped here, so after a failed open the
        // player simply has no recording.
        ServerPlayConnectionEvents.JOIN.register((connection, sender, server) -> {
            if (!ПИШЕМ.containsKey(connection.method_32311().method_5667()))
                начать(connection.method_32311());
        });
        // Disconnect removes and closes the writer, so a later join opens a fresh file.
        ServerPlayConnectionEvents.DISCONNECT.register((connection, server) -> {
            var был = ПИШЕМ.remove(connection.method_32311().method_5667());
            if (был != null) закрыть(был);
        });

        // Only server players are logged; the line holds the world time, the block coordinates and
        // the broken block's registry name.
        PlayerBlockBreakEvents.AFTER.register((мир, игрок, где, что, блок) -> {
            if (игрок instanceof class_3222 кто)
                строка(кто, String.format(Locale.ROOT, "ломает %d %d %d %d %s",
                        кто.method_51469().method_8510(), где.method_10263(), где.method_10264(),
                        где.method_10260(), имя(что.method_26204())));
        });

        UseBlockCallback.EVENT.register((игрок, мир, рука, удар) -> {
            // This is skipped when the world's field_9236 flag is set or the user is not a server
            // player. The line records the held stack, the clicked position, the face name and the
            // block now at that position.
            if (!мир.field_9236 && игрок instanceof class_3222 кто) {
                var где = удар.method_17777();
                строка(кто, String.format(Locale.ROOT, "ставит %d %s | нажал %d %d %d %s | там %s",
                        кто.method_51469().method_8510(), предмет(игрок.method_5998(рука)),
                        где.method_10263(), где.method_10264(), где.method_10260(),
                        удар.method_17780().method_10151(),
                        имя(мир.method_8320(где).method_26204())));
            }
            // The callback only writes; it returns the same fixed result for every click.
            return class_1269.field_5811;
        });
        UseItemCallback.EVENT.register((игрок, мир, рука) -> {
            if (!мир.field_9236 && игрок instanceof class_3222 кто)
                строка(кто, String.format(Locale.ROOT, "жмёт %d %s",
                        кто.method_51469().method_8510(), предмет(игрок.method_5998(рука))));
            return class_1271.method_22430(игрок.method_5998(рука));
        });
    }

    /** включает запись, если её нет, иначе выключает; возвращает ответ игроку */
    private static String переключить(class_3222 кто) {
        // Removing first decides the direction: an existing writer means recording was on, so it
        // is closed and nothing new is opened.
        var был = ПИШЕМ.remove(кто.method_5667());
        if (был != null) {
            закрыть(был);
            return "Запись выключена.";
        }
        var файл = начать(кто);
        // File names follow the timestamp pattern, so only the error text from начать begins with
        // "Не вышло"; that prefix is how a failure is told apart.
        return файл.startsWith("Не вышло") ? файл
                : "Запись включена: " + файл + ". Выключить — /запись.";
    }

    /** @return имя файла либо текст ошибки */
    private static String начать(class_3222 кто) {
        try {
            // Files go under the game directory in mcfriend/игрок; createDirectories also succeeds
            // when the folders already exist.
            var папка = FabricLoader.getInstance().getGameDir()
                    .resolve("mcfriend").resolve("игрок");
            Files.createDirectories(папка);
            var время = LocalDateTime.now().format(ИМЯ);
            var файл = папка.resolve(время + ".txt");
            if (Files.exists(файл)) файл = папка.resolve(время + "_" + кто.method_5667() + ".txt");
            var в = Files.newBufferedWriter(файл, StandardCharsets.UTF_8);
            // The header line starts with '#' and has no time prefix, unlike the lines from
            // строка.
            в.write("# запись игрока " + кто.method_5477().getString() + ", мир "
                    + кто.method_51469().method_27983().method_29177() + ", начало " + LocalDateTime.now() + "\n");
            // The entry is added only after the header is written, so an IOException from opening
            // or writing leaves no entry in ПИШЕМ.
            ПИШЕМ.put(кто.method_5667(), в);
            McFriend.LOGGER.info("Запись игрока: {}", файл);
            return файл.getFileName().toString();
        } catch (IOException ошибка) {
            return "Не вышло завести файл записи: " + ошибка.getMessage();
        }
    }

    private static void тик(MinecraftServer server) {
        // пишем каждый второй тик
        if (ПИШЕМ.isEmpty() || server.method_3780() % 2 != 0) return;
        // The loop walks the online players, not the map, so an entry for someone not in that list
        // produces no lines.
        for (var кто : server.method_3760().method_14571()) {
            if (!ПИШЕМ.containsKey(кто.method_5667())) continue;
            // The fields are world time, x y z to two decimals, the two look angles rounded to
            // whole numbers, labelled yes/no flags, air, health to one decimal and the held stack.
            строка(кто, String.format(Locale.ROOT,
                    "т %d %.2f %.2f %.2f %.0f %.0f | вода %s голова %s воздух %d земля %s крадётся %s бежит %s плывёт %s | хп %.1f | %s",
                    кто.method_51469().method_8510(), кто.method_23317(), кто.method_23318(), кто.method_23321(),
                    кто.method_36454(), кто.method_36455(),
                    да(кто.method_5799()), да(кто.method_5777(class_3486.field_15517)),
                    кто.method_5669(), да(кто.method_24828()), да(кто.method_5715()),
                    да(кто.method_5624()), да(кто.method_5681()),
                    кто.method_6032(), предмет(кто.method_6047())));
        }
    }

    private static void строка(class_3222 кто, String текст) {
        // Every event ends up here, and a player without an entry is ignored.
        var в = ПИШЕМ.get(кто.method_5667());
        if (в == null) return; // у этого игрока запись не идёт
        try {
            в.write(LocalTime.now().format(ЧАСЫ) + ' ' + текст + '\n');
            в.flush(); // сразу на диск, чтобы строка не пропала при падении
        } catch (IOException ошибка) {
            // писать не выходит — выключаем запись этого игрока
            ПИШЕМ.remove(кто.method_5667());
            закрыть(в);
        }
    }

    private static void закрытьВсё() {
        // Each close ignores its own failure, so one bad file cannot stop the rest. The map is
        // cleared after the loop rather than during it, which would throw
        // ConcurrentModificationException.
        for (var в : ПИШЕМ.values()) закрыть(в);
        ПИШЕМ.clear();
    }

    private static void закрыть(BufferedWriter в) {
        // Close errors are swallowed because the writer is already out of ПИШЕМ or about to be.
        try { в.close(); } catch (IOException ignored) {}
    }

    private static String да(boolean б) {
        return б ? "да" : "нет";
    }

    private static String имя(class_2248 блок) {
        // The block name is the path of the key the block registry holds for it.
        return class_7923.field_41175.method_10221(блок).method_12832();
    }

    private static String предмет(class_1799 что) {
        // An empty stack prints "пусто"; otherwise the line gets the item's registry path and the
        // count, so a stack of 16 ends in ×16.
        return что.method_7960() ? "пусто"
                : class_7923.field_41178.method_10221(что.method_7909()).method_12832() + "×" + что.method_7947();
    }
}
