// Stand-in for the game class class_1315 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_1315 {
    public class_1315() {  }
}
