// Stand-in for the game class class_1948 (world/SpawnHelper): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/SpawnHelper */
public class class_1948 {
    public class_1948() {  }
    public static void method_8663(class_1311 a0, class_3218 a1, class_2818 a2, class_1948.class_5261 a3, class_1948.class_5259 a4) { }  // spawnEntitiesInChunk
    public void method_24930(class_1311 a0, class_3218 a1, class_2791 a2, class_2338 a3, class_1948.class_5261 a4, class_1948.class_5259 a5) { }  // spawnEntitiesInChunk
    /** game type */
    public static class class_5261 {
        public class_5261() {  }
    }
    /** game type */
    public static class class_5259 {
        public class_5259() {  }
    }
}
