// Stand-in for the game class class_2396 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_2396<T extends class_2394> {
    public class_2396() {  }
}
