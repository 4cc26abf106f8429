// Stand-in for the game class class_3829 (util/Clearable): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/Clearable */
public interface class_3829 {
    default void method_5448() { }  // clear
}
