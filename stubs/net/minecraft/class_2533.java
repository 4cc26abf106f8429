// Stand-in for the game class class_2533 (block/TrapdoorBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/TrapdoorBlock */
public class class_2533 extends class_2248 {
    public class_2533() {  }
}
