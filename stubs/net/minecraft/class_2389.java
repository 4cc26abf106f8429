// Stand-in for the game class class_2389 (block/PaneBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/PaneBlock */
public class class_2389 extends class_2248 {
    public class_2389() {  }
}
