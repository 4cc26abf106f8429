// Stand-in for the game class class_5601 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_5601 {
    public class_5601() {  }
}
