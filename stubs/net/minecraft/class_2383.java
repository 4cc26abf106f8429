// Stand-in for the game class class_2383 (block/HorizontalFacingBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/HorizontalFacingBlock */
public class class_2383 extends class_2248 {
    public class_2383() {  }
    public class_2383(String id) { super(id); }
    public static final class_2753 field_11177 = new class_2753("facing");  // FACING
}
