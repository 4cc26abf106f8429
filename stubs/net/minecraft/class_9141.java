// Stand-in for the game class class_9141 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public interface class_9141<B, V> {
    V decode(B b);
}
