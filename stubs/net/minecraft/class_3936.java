// Stand-in for the game class class_3936 (client/gui/screen/ingame/ScreenHandlerProvider): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gui/screen/ingame/ScreenHandlerProvider */
public interface class_3936<T extends class_1703> {
    default class_1703 method_17577() { return null; }  // getScreenHandler
}
