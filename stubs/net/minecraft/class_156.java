// Stand-in for the game class class_156 (util/Util): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/Util */
public class class_156 {
    public class_156() {  }
    public static long method_658() { return System.nanoTime() / 1_000_000L; }  // getMeasuringTimeMs
    private static final java.util.concurrent.ExecutorService MAIN_WORKER = java.util.concurrent.Executors.newFixedThreadPool(
            Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 255)),
            task -> { Thread worker = new Thread(task, "Worker-Main"); worker.setDaemon(true); return worker; });
    public static java.util.concurrent.ExecutorService method_18349() { return MAIN_WORKER; }  // getMainWorkerExecutor: background workers, one fewer than the cores
    /** Host side: the game's translation key for a registry id, as its createTranslationKey makes it: type.namespace.path, the path's slashes as dots. */
    public static String translationKeyForHost(String type, class_2960 id) { return type + "." + id.method_12836() + "." + id.method_12832().replace('/', '.'); }
}
