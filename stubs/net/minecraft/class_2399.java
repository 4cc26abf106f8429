// Stand-in for the game class class_2399 (block/LadderBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/LadderBlock */
public class class_2399 extends class_2248 {
    public class_2399() {  }
    public static final class_2753 field_11253 = new class_2753("facing");  // FACING
}
