// Stand-in for the game class class_5481 (text/OrderedText): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** text/OrderedText */
public interface class_5481 {
}
