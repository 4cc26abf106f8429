// Stand-in for the game class class_5689 (block/PointedDripstoneBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/PointedDripstoneBlock */
public class class_5689 extends class_2248 {
    public class_5689() {  }
    public static final class_2753 field_28050 = new class_2753("vertical_direction");  // VERTICAL_DIRECTION
    public static final class_2754<class_5691> field_28051 = new class_2754<>("thickness");  // THICKNESS
}
