// Stand-in for the game class class_7699 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_7699 {
    public class_7699() {  }
}
