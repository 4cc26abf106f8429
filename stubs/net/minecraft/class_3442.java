// Stand-in for the game class class_3442 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_3442 extends class_3469 {
    public class_3442() {  }
}
