// Stand-in for the game class class_5803 (block/CaveVines): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/CaveVines */
public interface class_5803 {
    class_2746 field_28688 = new class_2746("berries");  // BERRIES
    static boolean method_33618(class_2680 a0) { return false; }  // hasBerries
    static class_1269 method_33619(class_1297 a0, class_2680 a1, class_1937 a2, class_2338 a3) { return null; }  // pickBerries
}
