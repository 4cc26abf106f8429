// Stand-in for the game class class_9322 (component/ComponentHolder): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** component/ComponentHolder */
public interface class_9322 {
    default <T> T method_57824(class_9331<? extends T> k) { return null; }  // get
    default boolean method_57826(class_9331 a0) { return false; }  // contains
}
