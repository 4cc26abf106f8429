// Stand-in for the game class class_5635 (block/PowderSnowBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/PowderSnowBlock */
public class class_5635 extends class_2248 {
    public class_5635() {  }
}
