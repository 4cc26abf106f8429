// Stand-in for the game class class_1860 (recipe/Recipe): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** recipe/Recipe */
public interface class_1860<I extends class_9695> {
    default class_1799 method_8116(class_9695 a0, class_7225.class_7874 a1) { return class_1799.field_8037; }  // craft
}
