// Stand-in for the game class class_2769 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_2769<T extends Comparable<T>> {
    public class_2769() {  }
}
