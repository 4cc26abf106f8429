// Stand-in for the game class class_5317 (world/gen/WorldPresets): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/gen/WorldPresets */
public class class_5317 {
    public class_5317() {  }
    public static class_7723 method_41598(class_5455 r) { return null; }  // createDemoOptions  // createDemoOptions
}
