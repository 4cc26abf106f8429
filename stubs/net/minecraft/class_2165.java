// Stand-in for the game class class_2165 (server/command/CommandOutput): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/command/CommandOutput */
public interface class_2165 {
    default void method_43496(class_2561 a0) { }  // sendMessage
}
