// Stand-in for the game class class_8839 (server/command/AbstractServerCommandSource): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/command/AbstractServerCommandSource */
public interface class_8839<T> {
    default boolean method_9259(int a0) { return false; }  // hasPermissionLevel
}
