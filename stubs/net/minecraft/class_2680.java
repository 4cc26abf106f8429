// Stand-in for the game class class_2680 (block/BlockState): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/BlockState */
public class class_2680 extends class_4970.class_4971 {
    public class_2680(class_2248 b) { block = b; }
    public class_2680() { }
}
