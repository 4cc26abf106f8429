// Stand-in for the game class class_9015 (scoreboard/ScoreHolder): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** scoreboard/ScoreHolder */
public interface class_9015 {
    default class_2561 method_5476() { return class_2561.method_43473(); }  // getDisplayName
}
