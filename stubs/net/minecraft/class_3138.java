// Stand-in for the game class class_3138 (server/command/SummonCommand): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/command/SummonCommand */
public class class_3138 {
    public class_3138() {  }
    public static class_1297 method_48758(class_2168 a0, class_6880.class_6883 a1, class_243 a2, class_2487 a3, boolean a4) { return null; }  // summon
}
