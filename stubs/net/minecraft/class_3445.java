// Stand-in for the game class class_3445 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_3445<T> {
    public class_3445() {  }
}
