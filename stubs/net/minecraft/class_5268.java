// Stand-in for the game class class_5268 (world/level/ServerWorldProperties): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/level/ServerWorldProperties */
public interface class_5268 extends class_5217 {
    default java.lang.String method_150() { return ""; }  // getLevelName
    default int method_155() { return 0; }  // getClearWeatherTime
    default int method_190() { return 0; }  // getRainTime
}
