// Stand-in for the game class class_761 (client/render/WorldRenderer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/WorldRenderer */
public class class_761 {
    public class_761() {  }
    public static int method_23794(class_1920 a0, class_2338 a1) { return 0; }  // getLightmapCoordinates
}
