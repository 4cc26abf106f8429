// Stand-in for the game class class_3908 (screen/NamedScreenHandlerFactory): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** screen/NamedScreenHandlerFactory */
public interface class_3908 extends class_1270 {
    default class_2561 method_5476() { return class_2561.method_43473(); }  // getDisplayName
}
