// Stand-in for the game class class_8046 (entity/Ownable): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/Ownable */
public interface class_8046 {
    default class_1297 method_24921() { return null; }  // getOwner
}
