// Stand-in for the game class class_2560 (block/CobwebBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/CobwebBlock */
public class class_2560 extends class_2248 {
    public class_2560() {  }
}
