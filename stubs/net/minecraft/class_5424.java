// Stand-in for the game class class_5424 (world/LunarWorldView): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/LunarWorldView */
public interface class_5424 extends class_4538 {
    default int method_30273() { return 0; }  // getMoonPhase
}
