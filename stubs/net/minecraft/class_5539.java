// Stand-in for the game class class_5539 (world/HeightLimitView): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/HeightLimitView */
public interface class_5539 {
    default int method_31597() { return ((method_31600() - 1) >> 4) + 1; }  // getTopSectionCoord
    default int method_31600() { return method_31607() + method_31605(); }  // getTopY
    default boolean method_31601(int a0) { return a0 < method_31607() || a0 >= method_31600(); }  // isOutOfHeightLimit
    default int method_31603(int a0) { return a0 - method_32891(); }  // sectionCoordToIndex
    default int method_31604(int a0) { return a0 + method_32891(); }  // sectionIndexToCoord
    default int method_31605() { return 384; }  // getHeight: the overworld's
    default int method_31607() { return -64; }  // getBottomY: the overworld's
    default int method_32891() { return method_31607() >> 4; }  // getBottomSectionCoord
}
