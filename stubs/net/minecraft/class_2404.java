// Stand-in for the game class class_2404 (block/FluidBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/FluidBlock */
public class class_2404 extends class_2248 {
    public class_2404() {  }
}
