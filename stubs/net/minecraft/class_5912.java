// Stand-in for the game class class_5912 (resource/ResourceFactory): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** resource/ResourceFactory */
public interface class_5912 {
    default java.util.Optional<class_3298> method_14486(class_2960 id) { return java.util.Optional.empty(); }  // getResource
}
