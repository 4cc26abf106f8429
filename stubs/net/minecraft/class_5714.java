// Stand-in for the game class class_5714 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public interface class_5714 {
    default class_5716 method_32946() { return null; }  // getPositionSource
    default int method_32948() { return 16; }  // getRange
    default boolean method_32947(class_3218 w, class_6880<class_5712> e, class_5712.class_7397 em, class_243 pos) { return false; }  // listen
}
