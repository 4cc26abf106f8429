// Stand-in for the game class class_4158 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_4158 {
    public class_4158() {  }
}
