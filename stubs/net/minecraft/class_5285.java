// Stand-in for the game class class_5285 (world/gen/GeneratorOptions): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/gen/GeneratorOptions */
public class class_5285 {
    public class_5285() {  }
    public class_5285(long a0, boolean a1, boolean a2) {  }
}
