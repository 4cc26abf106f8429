// Stand-in for the game class class_8810 (block/AbstractTorchBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/AbstractTorchBlock */
public class class_8810 extends class_2248 {
    public class_8810() {  }
}
