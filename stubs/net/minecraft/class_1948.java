// Stand-in for the game class class_1948 (world/SpawnHelper): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/SpawnHelper */
public class class_1948 {
    public class_1948() {  }
    public static void method_8663(class_1311 g, class_3218 w, class_2818 c, class_1948.class_5261 check, class_1948.class_5259 run) { }  // spawnEntitiesInChunk  // spawnEntitiesInChunk
    public void method_24930(class_1311 a0, class_3218 a1, class_2791 a2, class_2338 a3, class_1948.class_5261 a4, class_1948.class_5259 a5) { }  // spawnEntitiesInChunk
    /** game type */
    public interface class_5261 {
        boolean test(class_1299<?> type, class_2338 pos, class_2791 chunk);
    }
    /** game type */
    public interface class_5259 {
        void run(class_1308 entity, class_2791 chunk);
    }
}
