// Stand-in for the game class class_156 (util/Util): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/Util */
public class class_156 {
    public class_156() {  }
    public static long method_658() { return System.nanoTime() / 1_000_000L; }  // getMeasuringTimeMs
    public static java.util.concurrent.ExecutorService method_18349() { return null; }  // getMainWorkerExecutor
}
