// Stand-in for the game class class_1920 (world/BlockRenderView): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/BlockRenderView */
public interface class_1920 extends class_1922 {
    default boolean method_8311(class_2338 a0) { return false; }  // isSkyVisible
    default int method_8314(class_1944 a0, class_2338 a1) { return 0; }  // getLightLevel
    default int method_22335(class_2338 a0, int a1) { return 0; }  // getBaseLightLevel
    default class_3568 method_22336() { return new class_3568(); }  // getLightingProvider
    default int method_23752(class_2338 a0, class_6539 a1) { return 0; }  // getColor
    default float method_24852(class_2350 a0, boolean a1) { return 0; }  // getBrightness
}
