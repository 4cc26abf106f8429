// Stand-in for the game class class_2384 (block/InfestedBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/InfestedBlock */
public class class_2384 extends class_2248 {
    public class_2384() {  }
}
