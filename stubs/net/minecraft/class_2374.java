// Stand-in for the game class class_2374 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public interface class_2374 {
    double method_10216();
    double method_10214();
    double method_10215();
}
