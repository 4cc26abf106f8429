// Stand-in for the game class class_2520 (nbt/NbtElement): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** nbt/NbtElement */
public interface class_2520 {
    default String method_10714() { return toString(); }  // asString
    default class_2520 method_10707() { return this; }  // copy
    default byte method_10711() { return 0; }  // getType
}
