// Stand-in for the game class class_4739 (block/AbstractChestBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/AbstractChestBlock */
public class class_4739 extends class_2248 implements class_2343 {
    public class_4739() {  }
    public class_4739(String id) { super(id); }
}
