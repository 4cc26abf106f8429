// Stand-in for the game class class_2449 (block/RedstoneOreBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/RedstoneOreBlock */
public class class_2449 extends class_2248 {
    public class_2449() {  }
    public static final class_2746 field_11392 = new class_2746("lit");  // LIT
}
