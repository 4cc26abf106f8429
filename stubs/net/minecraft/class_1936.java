// Stand-in for the game class class_1936 (world/WorldAccess): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/WorldAccess */
public interface class_1936 extends class_1924, class_5424, class_1945, class_3746 {
    default void method_8396(class_1657 a0, class_2338 a1, class_3414 a2, class_3419 a3, float a4, float a5) { }  // playSound
    default class_2802 method_8398() { return new class_2802(); }  // getChunkManager
    default class_5217 method_8401() { return null; }  // getLevelProperties
    default class_1266 method_8404(class_2338 a0) { return null; }  // getLocalDifficulty
    default class_1267 method_8407() { return null; }  // getDifficulty
    default class_5819 method_8409() { return class_5819.method_43049(42L); }  // getRandom
    default void method_8444(class_1657 a0, int a1, class_2338 a2, int a3) { }  // syncWorldEvent
    default net.minecraft.server.MinecraftServer method_8503() { return null; }  // getServer
    default void method_20290(int a0, class_2338 a1, int a2) { }  // syncWorldEvent
    default void method_43276(class_6880 a0, class_2338 a1, class_5712.class_7397 a2) { }  // emitGameEvent
    default class_2338 method_8598(class_2902.class_2903 a0, class_2338 a1) { return a1; }
}
