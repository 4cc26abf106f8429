// Stand-in for the game class class_3746 (world/TestableWorld): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/TestableWorld */
public interface class_3746 {
    default class_2338 method_8598(class_2902.class_2903 a0, class_2338 a1) { return null; }  // getTopPosition
}
