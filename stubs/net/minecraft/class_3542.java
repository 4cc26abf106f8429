// Stand-in for the game class class_3542 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public interface class_3542 {
    String method_15434();  // asString
}
