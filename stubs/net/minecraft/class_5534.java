// Stand-in for the game class class_5534 (entity/ai/FuzzyTargeting): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/FuzzyTargeting */
public class class_5534 {
    public class_5534() {  }
    public static class_243 method_31527(class_1314 a0, int a1, int a2) { return null; }  // find
}
