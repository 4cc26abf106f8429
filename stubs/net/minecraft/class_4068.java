// Stand-in for the game class class_4068 (client/gui/Drawable): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gui/Drawable */
public interface class_4068 {
    default void method_25394(class_332 a0, int a1, int a2, float a3) { }  // render
}
