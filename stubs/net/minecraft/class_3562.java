// Stand-in for the game class class_3562 (world/chunk/light/ChunkLightingView): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/chunk/light/ChunkLightingView */
public class class_3562 {
    public class_3562() {  }
    public int method_15543(class_2338 a0) { return 0; }  // getLightLevel
    public class_2804 method_15544(class_4076 a0) { return null; }  // getLightSection
}
