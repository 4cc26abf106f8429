// Stand-in for the game class class_1948 (world/SpawnHelper): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/SpawnHelper */
public class class_1948 {
    public class_1948() {  }
    /** spawnEntitiesInChunk, plainly: for monsters, one zombie on the highest block of the chunk's middle column with air over it where it is dark (under a block, or under the open sky at night), if the checker lets it. */
    public static void method_8663(class_1311 g, class_3218 w, class_2818 c, class_1948.class_5261 check, class_1948.class_5259 run) {
        if (g != class_1311.field_6302) return;
        int x = c.method_12004().method_8326() + 8, z = c.method_12004().method_8328() + 8;
        for (int y = 318; y >= -64; y--) {
            class_2338 at = new class_2338(x, y + 1, z);
            if (w.method_8320(new class_2338(x, y, z)).method_26215() || !w.method_8320(at).method_26215()) continue;
            if (w.method_8530() && w.method_8311(at)) continue;  // daylight: open sky by day
            if (!check.test(class_1299.field_6051, at, c)) return;
            class_1642 mob = class_1299.field_6051.method_5883(w);
            if (mob == null) return;
            mob.method_5814(x + 0.5, y + 1, z + 0.5);
            w.method_8649(mob);
            run.run(mob, c);
            return;
        }
    }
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
