// Stand-in for the game class class_3830 (block/SweetBerryBushBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/SweetBerryBushBlock */
public class class_3830 extends class_2248 {
    public class_3830() {  }
}
