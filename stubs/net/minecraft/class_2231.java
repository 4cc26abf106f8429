// Stand-in for the game class class_2231 (block/AbstractPressurePlateBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/AbstractPressurePlateBlock */
public class class_2231 extends class_2248 {
    public class_2231() {  }
}
