// Stand-in for the game class class_8021 (client/gui/widget/Widget): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gui/widget/Widget */
public interface class_8021 {
    default int method_46427() { return 0; }  // getY
}
