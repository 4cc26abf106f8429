// Stand-in for the game class class_6808 (world/gen/feature/TreeConfiguredFeatures): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/gen/feature/TreeConfiguredFeatures */
public class class_6808 {
    public class_6808() {  }
    public static final class_5321 field_35905 = null;  // OAK
}
