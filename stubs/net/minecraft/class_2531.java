// Stand-in for the game class class_2531 (block/TrappedChestBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/TrappedChestBlock */
public class class_2531 extends class_2281 {
    public class_2531() {  }
}
