// Stand-in for the game class class_8934 (inventory/LootableInventory): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** inventory/LootableInventory */
public interface class_8934 extends class_1263 {
    default class_2338 method_11016() { return null; }  // getPos
    default void method_54873(class_1657 a0) { }  // generateLoot
}
