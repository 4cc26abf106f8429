// Stand-in for the game class class_3568 (world/chunk/light/LightingProvider): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/chunk/light/LightingProvider */
public class class_3568 {
    public class_3568() {  }
    public class_3562 method_15562(class_1944 a0) { return new class_3562(); }  // get: a view with no light data
}
