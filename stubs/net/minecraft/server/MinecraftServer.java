// Stand-in for the game's server (net.minecraft.server.MinecraftServer): it holds its worlds and
// players, counts ticks and runs handed-over tasks on its own thread. No game logic.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5219;

public class MinecraftServer implements Executor {
    private final List<class_3218> worlds = new ArrayList<>();
    private final class_3324 players = new class_3324(this);
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Path runDir;
    private final class_5219 properties = new class_5219();
    private int ticks;

    public MinecraftServer(Path runDir) { this.runDir = runDir; }
    public MinecraftServer() { this(Path.of(".")); }

    /** Host side: adds a world to this server. */
    public void addWorld(class_3218 world) { worlds.add(world); }
    /** Host side: a player joins: the player list, the player's world and its connection. */
    public void addPlayer(net.minecraft.class_3222 player) {
        players.method_14571().add(player);
        player.method_37908().method_8649(player);
        player.field_13987 = new net.minecraft.class_3244(player);
    }
    /** Host side: runs the handed-over tasks, then counts one tick. */
    public void runTasks() { for (Runnable r; (r = tasks.poll()) != null; ) r.run(); }
    public void countTick() { ticks++; }
    public Path runDirectory() { return runDir; }

    @Override public void execute(Runnable task) { tasks.add(task); }
    public void method_3735() { }  // loadWorld
    public Iterable<class_3218> method_3738() { return worlds; }  // getWorlds
    public class_3324 method_3760() { return players; }  // getPlayerManager
    public int method_3780() { return ticks; }  // getTicks
    public boolean method_3783() { return true; }  // isMonsterSpawningEnabled
    public Path method_27050(class_5218 p) { return runDir.resolve("world").resolve(p.name()); }  // getSavePath
    public class_5219 method_27728() { return properties; }  // getSaveProperties
    public class_3218 method_30002() { return worlds.isEmpty() ? null : worlds.get(0); }  // getOverworld
    public boolean method_18854() { return true; }  // isOnThread
    public void stop(boolean wait) { }
}
