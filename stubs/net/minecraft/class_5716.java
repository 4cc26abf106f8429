// Stand-in for the game class class_5716 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public interface class_5716 {
    default java.util.Optional<class_243> method_32956(class_1937 w) { return java.util.Optional.empty(); }  // getPos
}
