// Stand-in for the game class class_1935 (item/ItemConvertible): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ItemConvertible */
public interface class_1935 {
    default class_1792 method_8389() { return null; }  // asItem
}
