// Stand-in for the game class class_2394 (particle/ParticleEffect): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** particle/ParticleEffect */
public interface class_2394 {
}
