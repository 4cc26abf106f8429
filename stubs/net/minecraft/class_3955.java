// Stand-in for the game class class_3955 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public interface class_3955 extends class_1860<class_9694> {
}
