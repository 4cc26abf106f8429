// Stand-in for the game class class_2874 (world/dimension/DimensionType): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/dimension/DimensionType */
public class class_2874 {
    public class_2874() {  }
    public boolean comp_644;  // ultrawarm
    public boolean comp_644() { return false; }  // ultrawarm
    public float method_28528(long a0) { return 0; }  // getSkyAngle
    public boolean comp_642() { return true; }  // hasSkyLight
    public boolean comp_643() { return false; }  // hasCeiling
}
