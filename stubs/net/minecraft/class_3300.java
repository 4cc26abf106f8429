// Stand-in for the game class class_3300 (resource/ResourceManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** resource/ResourceManager */
public interface class_3300 extends class_5912 {
}
