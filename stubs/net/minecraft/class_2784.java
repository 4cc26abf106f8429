// Stand-in for the game class class_2784 (world/border/WorldBorder): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/border/WorldBorder */
public class class_2784 {
    public class_2784() {  }
    public boolean method_11951(class_1923 a0) { return true; }  // contains: the border is the game's default, 30 million out
}
