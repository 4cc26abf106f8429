// Stand-in for the game class class_4538 (world/WorldView): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/WorldView */
public interface class_4538 extends class_1920, class_1941, class_4543.class_4544 {
    default boolean method_8393(int a0, int a1) { return false; }  // isChunkLoaded
    default class_2874 method_8597() { return new class_2874(); }  // getDimension
    default class_2338 method_8598(class_2902.class_2903 a0, class_2338 a1) { return null; }  // getTopPosition
    default boolean method_8608() { return false; }  // isClient
    default int method_8615() { return 63; }  // getSeaLevel: the overworld's
    default int method_8624(class_2902.class_2903 a0, int a1, int a2) { return 0; }  // getTopY
    default int method_22339(class_2338 a0) { return 0; }  // getLightLevel
    default boolean method_22340(class_2338 a0) { return false; }  // isChunkLoaded
    default class_2791 method_22350(class_2338 a0) { return null; }  // getChunk
    /** Host side: the one biome the stand-in world has everywhere, the plains, under its key. */
    class_6880<class_1959> BIOME_FOR_HOST = new class_6880.class_6883<>(class_1972.field_9451, new class_1959());
    default class_6880<class_1959> method_23753(class_2338 p) { return BIOME_FOR_HOST; }  // getBiome
    default class_5455 method_30349() { return new class_5455() { }; }  // getRegistryManager: the game's data registries, empty here
}
