// Stand-in for the game class class_2346 (block/FallingBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/FallingBlock */
public class class_2346 extends class_2248 {
    public class_2346() {  }
    public static boolean method_10128(class_2680 a0) { return false; }  // canFallThrough
}
