// Stand-in for the game class class_2349 (block/FenceGateBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/FenceGateBlock */
public class class_2349 extends class_2383 {
    public class_2349() {  }
    public static final class_2746 field_11026 = new class_2746("open");  // OPEN
}
