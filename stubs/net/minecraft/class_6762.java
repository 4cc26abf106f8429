// Stand-in for the game class class_6762 (world/tick/TickScheduler): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/tick/TickScheduler */
public interface class_6762<T> {
    default boolean method_8674(class_2338 p, T v) { return false; }  // isQueued
}
