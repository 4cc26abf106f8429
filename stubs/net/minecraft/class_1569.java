// Stand-in for the game class class_1569 (entity/mob/Monster): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/Monster */
public interface class_1569 {
}
