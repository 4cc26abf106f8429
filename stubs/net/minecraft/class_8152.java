// Stand-in for the game class class_8152 (entity/Targeter): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/Targeter */
public interface class_8152 {
    default class_1309 method_5968() { return null; }  // getTarget
}
