// Stand-in for the game class class_2343 (block/BlockEntityProvider): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/BlockEntityProvider */
public interface class_2343 {
    default class_2586 method_10123(class_2338 a0, class_2680 a1) { return new class_2586(); }  // createBlockEntity
}
