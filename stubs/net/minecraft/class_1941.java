// Stand-in for the game class class_1941 (world/CollisionView): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/CollisionView */
public interface class_1941 extends class_1922 {
    default class_2784 method_8621() { return new class_2784(); }  // getWorldBorder
    default boolean method_18026(class_238 a0) { return false; }  // isSpaceEmpty
}
