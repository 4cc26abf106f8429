// Stand-in for the game class class_5539 (world/HeightLimitView): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/HeightLimitView */
public interface class_5539 {
    default int method_31597() { return 0; }  // getTopSectionCoord
    default int method_31600() { return 0; }  // getTopY
    default boolean method_31601(int a0) { return false; }  // isOutOfHeightLimit
    default int method_31603(int a0) { return 0; }  // sectionCoordToIndex
    default int method_31604(int a0) { return 0; }  // sectionIndexToCoord
    default int method_31605() { return 0; }  // getHeight
    default int method_31607() { return 0; }  // getBottomY
    default int method_32891() { return 0; }  // getBottomSectionCoord
}
