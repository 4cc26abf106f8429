// Stand-in for the game class class_2544 (block/WallBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/WallBlock */
public class class_2544 extends class_2248 {
    public class_2544() {  }
}
