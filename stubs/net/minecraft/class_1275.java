// Stand-in for the game class class_1275 (util/Nameable): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/Nameable */
public interface class_1275 {
    default class_2561 method_5476() { return class_2561.method_43473(); }  // getDisplayName
    default class_2561 method_5477() { return class_2561.method_43473(); }  // getName
}
