// Stand-in for the game class class_2941 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public interface class_2941<T> {
}
