// Stand-in for the game class class_2555 (block/WallTorchBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/WallTorchBlock */
public class class_2555 extends class_8810 {
    public class_2555() {  }
    public static final class_2753 field_11731 = new class_2753("facing");  // FACING
}
