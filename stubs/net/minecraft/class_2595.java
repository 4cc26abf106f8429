// Stand-in for the game class class_2595 (block/entity/ChestBlockEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/entity/ChestBlockEntity */
public class class_2595 extends class_2586 implements class_8934 {
    public class_2595() {  }
}
