// Stand-in for the game class class_3745 (entity/CrossbowUser): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/CrossbowUser */
public interface class_3745 {
    default class_1309 method_5968() { return null; }  // getTarget
}
