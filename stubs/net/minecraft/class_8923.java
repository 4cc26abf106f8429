// Stand-in for the game class class_8923 (block/TransparentBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/TransparentBlock */
public class class_8923 extends class_2248 {
    public class_8923() {  }
}
