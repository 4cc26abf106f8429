// Stand-in for the host's part (Fabric Loader starting a single-player game with cheats on); never packed into the
// mod's jar. It reads /fabric.mod.json from the class path and creates and calls its entrypoints by name ("main",
// then "client"; one whose class is not in this build is logged and skipped), builds the stand-in server with one
// world (flat ground under the spawn) and one operator player, fires the registration and start events, opens the
// client (its player and a world that shows the server's) and lets the player join. Then each line of standard
// input is a command (a leading '/' is dropped): one whose first word is a client command runs in the client's
// dispatcher, any other as that player's command through the registered dispatcher; the feedback goes to standard
// output, a CommandSyntaxException prints Brigadier's message. A line starting with '>' is typed on the client's
// keyboard instead: into the open screen (each character as its key, if it has one, then as typed text; then
// Enter; the Escape character presses Esc), else each letter or digit presses its key in game.
// After each line the server ticks once, then the client, whose player's moves and turns reach the server's player;
// the server's teleports of the player and the menus it opens for him reach the client. At the end of input the
// server stops and the program exits.
// It runs inside the loader's part (host.Mixed: the game with the mixins' members merged in, nothing injected).
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Start {
    private static final Logger LOGGER = LoggerFactory.getLogger("host");

    private Start() {
    }

    /** The running game: the server, its one world, the operator player and the dispatcher; the client and its commands. */
    public static final class Game {
        public final MinecraftServer server;
        public final class_3218 world;
        public final class_3222 player;
        public final CommandDispatcher<class_2168> dispatcher;
        public final class_2168 source;
        public final class_310 client;
        public final CommandDispatcher<FabricClientCommandSource> clientCommands;
        private final FabricClientCommandSource clientSource = text -> System.out.println(text.getString());
        private double[] sent;  // where the client player stood and looked when its movement was last sent

        Game(MinecraftServer server, class_3218 world, class_3222 player, CommandDispatcher<class_2168> dispatcher,
             class_310 client, CommandDispatcher<FabricClientCommandSource> clientCommands) {
            this.server = server;
            this.world = world;
            this.player = player;
            this.dispatcher = dispatcher;
            this.source = player.method_5671();  // getCommandSource: an operator's, level 4
            this.client = client;
            this.clientCommands = clientCommands;
            this.sent = movement(client.field_1724);
        }

        /** Runs one command line: a client command in the client, any other as the player; feedback and errors go to standard output. A line starting with '>' is typed instead. */
        public void run(String line) {
            if (line.startsWith(">")) {
                type(line.substring(1));
                return;
            }
            String command = line.strip();
            if (command.startsWith("/")) command = command.substring(1);
            if (command.isEmpty()) return;
            String first = command.split(" ", 2)[0];
            if (clientCommands.getRoot().getChildren().stream().anyMatch(c -> c.getName().equals(first))) {
                Start.run(clientCommands, command, clientSource);
            } else {
                Start.run(dispatcher, command, source);
            }
        }

        /**
         * Types on the client's keyboard as the game's keyboard delivers it. With a screen open each character reaches
         * it as a key press (keyPressed) if it has a key, then, if printable, as typed text (charTyped); Enter (257)
         * follows the line. With none each key of the line presses it in game; Esc and Backspace do nothing there.
         */
        private void type(String text) {
            for (char c : text.toCharArray()) {
                int key = keyOf(c);
                if (client.field_1755 == null) {
                    if (key != -1 && key < 256) net.minecraft.class_304.tapForHost(key);
                    continue;
                }
                if (key != -1) client.field_1755.method_25404(key, 0, 0);  // keyPressed
                if (client.field_1755 != null && !Character.isISOControl(c)) client.field_1755.method_25400(c, 0);  // charTyped
            }
            if (client.field_1755 != null) client.field_1755.method_25404(257, 0, 0);  // keyPressed: Enter
        }

        /**
         * GLFW's code of the key that types the character: a Latin letter's capital, a digit, a space; Esc (256) for
         * the Escape character (0x1B), Backspace (259) for the backspace character (0x08). Any other character (a
         * Cyrillic letter, a comma) has no key here, -1: it is typed text only.
         */
        private static int keyOf(char c) {
            if (c == 0x1B) return 256;
            if (c == 0x08) return 259;
            if (c >= 'a' && c <= 'z') return c - 'a' + 'A';
            return c == ' ' || c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' ? c : -1;
        }

        /** One server tick, then one client tick, in the game's order. */
        public void tick() {
            Start.tick(server);
            clientTick();
        }

        /**
         * One client tick, in the game's order: the open screen's tick, then the end-of-tick listeners; then the client
         * sends its player's movement, as the game's connection does: where its place or look changed, the server's
         * player takes them.
         */
        public void clientTick() {
            if (client.field_1755 != null) client.field_1755.method_25393();  // currentScreen.tick
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            double[] now = movement(client.field_1724);
            if (!java.util.Arrays.equals(now, sent)) player.method_5808(now[0], now[1], now[2], (float) now[3], (float) now[4]);
            sent = now;
        }

        /**
         * The server's player was teleported: as the game's player-position packet, the client's player takes his place
         * and look, and the client answers with that movement at once, so its next tick sends nothing back.
         */
        void teleported() {
            client.field_1724.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455());
            sent = movement(client.field_1724);
        }

        private static double[] movement(class_746 p) {
            return new double[] { p.method_23317(), p.method_23318(), p.method_23321(), p.method_36454(), p.method_36455() };
        }

        /** Stops the server as the game does at the end. */
        public void stop() {
            ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
            LocalConnection.player = null;
            LocalConnection.teleported = null;
            ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        }
    }

    public static void main(String[] args) throws Throwable {
        if (!(Start.class.getClassLoader() instanceof Mixed)) {  // the game as the loader leaves it after the mixins: the start runs there
            try {
                Mixed.loader().loadClass(Start.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw e.getCause();
            }
            return;
        }
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Game game = boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                game.run(line);
                game.tick();
            }
        } catch (RuntimeException | Error crash) {  // a crash stops the game, as it does the game's: its trace, then the exit
            crash.printStackTrace();
            System.exit(1);
        }
        game.stop();
        System.exit(0);
    }

    /** Loads the mod as Fabric does, starts the server with one world and lets the player join. */
    public static Game boot() throws IOException {
        JsonObject entrypoints = readModJson().getAsJsonObject("entrypoints");
        for (String name : names(entrypoints, "main")) {
            ModInitializer entrypoint = create(name, ModInitializer.class);
            if (entrypoint != null) entrypoint.onInitialize();
        }
        for (String name : names(entrypoints, "client")) {
            ClientModInitializer entrypoint = create(name, ClientModInitializer.class);
            if (entrypoint != null) entrypoint.onInitializeClient();
        }

        MinecraftServer server = new net.minecraft.class_1132(FabricLoader.getInstance().getGameDir());  // IntegratedServer
        CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157(), class_2170.class_5364.field_25421);  // INTEGRATED
        class_3218 world = new class_3218(server);
        java.nio.file.Path save = server.method_27050(net.minecraft.class_5218.field_24188).normalize();  // the world's save folder, empty: every start is a new world
        if (java.nio.file.Files.isDirectory(save)) try (var old = java.nio.file.Files.walk(save)) { for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) old.sorted(java.util.Comparator.reverseOrder())::iterator) java.nio.file.Files.delete(p); }
        java.nio.file.Files.createDirectories(save);
        ground(world);
        server.addWorld(world);
        ServerWorldEvents.LOAD.invoker().onWorldLoad(server, world);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);

        String name = "Player";
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        class_3222 player = new class_3222(server, world, profile);
        net.minecraft.class_2338 spawn = world.method_43126();  // the player comes in at the world's spawn
        player.method_5814(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5);
        server.addPlayer(player);

        // The client of this single-player game: its player and its world, which shows the server's one world. Its
        // connection is the process's (LocalConnection): payloads sent to the player reach its receivers.
        class_310 client = new class_310();
        client.field_1687 = new class_638(world);
        client.field_1724 = new class_746();
        client.field_1724.setWorldForHost(client.field_1687);
        client.field_1724.method_5814(player.method_23317(), player.method_23318(), player.method_23321());
        CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands, new class_7157());
        Game game = new Game(server, world, player, dispatcher, client, clientCommands);
        LocalConnection.teleported = game::teleported;
        LocalConnection.player = player;
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, payload -> ServerPlayNetworking.send(player, payload), server);
        return game;
    }

    /** The ground of a flat world just under the spawn, 64 blocks each way around it: bedrock, two dirt, grass on top; the world's generator is a flat one of these layers. */
    private static void ground(class_3218 world) {
        class_2680[] layers = { class_2246.field_9987.method_9564(), class_2246.field_10566.method_9564(), class_2246.field_10566.method_9564(), class_2246.field_10219.method_9564() };  // bedrock, dirt, grass block
        class_2338 spawn = world.method_43126();
        world.method_14178().generatorForHost(new net.minecraft.class_2794(spawn.method_10264() - layers.length, layers));
        for (int x = -64; x <= 64; x++)
            for (int z = -64; z <= 64; z++)
                for (int i = 0; i < layers.length; i++)
                    world.method_8501(spawn.method_10069(x, i - layers.length, z), layers[i]);
    }

    private static JsonObject readModJson() throws IOException {
        try (InputStream json = Start.class.getResourceAsStream("/fabric.mod.json")) {
            if (json == null) throw new IOException("fabric.mod.json is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The class names listed under one entrypoint key, as plain strings or as {"value": ...}. */
    private static List<String> names(JsonObject entrypoints, String key) {
        List<String> names = new ArrayList<>();
        if (entrypoints != null && entrypoints.has(key)) {
            for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                names.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
            }
        }
        return names;
    }

    /** Creates an entrypoint by class name; null (logged) when the class is not in this build. */
    private static <T> T create(String name, Class<T> type) {
        try {
            return type.cast(Class.forName(name).getDeclaredConstructor().newInstance());
        } catch (ClassNotFoundException | NoSuchMethodException | LinkageError e) {
            LOGGER.warn("Entrypoint {} is not in this build, skipped: {}", name, e.toString());
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + name, e);
        }
    }

    private static <S> void run(CommandDispatcher<S> dispatcher, String command, S source) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            System.out.println(e.getMessage());
        } catch (RuntimeException e) {
            System.out.println("An unexpected error occurred trying to execute that command: " + e);
            LOGGER.error("Command failed: {}", command, e);
        }
    }

    /** One server tick, in the game's order. */
    private static void tick(MinecraftServer server) {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
        server.countTick();
        for (class_3218 world : server.method_3738()) {  // getWorlds
            world.method_18765(() -> true);  // tick: the world's time and its entities
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        server.runTasks();  // what was handed to the server thread runs between ticks
    }
}
