// Stand-in for the game class class_2190 (block/AbstractSkullBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/AbstractSkullBlock */
public class class_2190 extends class_2248 {
    public class_2190() {  }
}
