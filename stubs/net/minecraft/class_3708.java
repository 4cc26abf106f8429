// Stand-in for the game class class_3708 (block/BarrelBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/BarrelBlock */
public class class_3708 extends class_2248 implements class_2343 {
    public class_3708() {  }
}
