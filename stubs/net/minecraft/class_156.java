// Stand-in for the game class class_156 (util/Util): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/Util */
public class class_156 {
    public class_156() {  }
    public static long method_658() { return 0; }  // getMeasuringTimeMs
    public static java.util.concurrent.ExecutorService method_18349() { return null; }  // getMainWorkerExecutor
}
