// Stand-in for the game class class_2354 (block/FenceBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/FenceBlock */
public class class_2354 extends class_2248 {
    public class_2354() {  }
}
