// Stand-in for the game class class_634 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_634 {
    public class_634() {  }
}
