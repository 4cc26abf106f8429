// Stand-in for the game class class_8110 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_8110 {
    public class_8110() {  }
}
