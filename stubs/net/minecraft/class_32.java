// Stand-in for the game class class_32 (world/level/storage/LevelStorage): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/level/storage/LevelStorage */
public class class_32 {
    public class_32() {  }
    public boolean method_230(java.lang.String a0) { return false; }  // levelExists
    public class_32.class_5143 method_27002(String id) throws java.io.IOException { return new class_32.class_5143(); }  // createSessionWithoutSymlinkCheck  // createSessionWithoutSymlinkCheck
    /** world/level/storage/LevelStorage.Session */
    public static class class_5143 implements AutoCloseable {
        public class_5143() {  }
        public void method_27015() { }  // deleteSessionLock
        public void close() { }
    }
}
