// Stand-in for the game class class_2975 (world/gen/feature/ConfiguredFeature): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/gen/feature/ConfiguredFeature */
public class class_2975<FC, F> {
    public class_2975() {  }
    public boolean method_12862(class_5281 a0, class_2794 a1, class_5819 a2, class_2338 a3) { return false; }  // generate
}
