// Stand-in for the game class class_7138 (world/gen/noise/NoiseConfig): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/gen/noise/NoiseConfig */
public class class_7138 {
    public class_7138() {  }
}
