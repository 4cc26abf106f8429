// Stand-in for the game class class_7701 (resource/featuretoggle/FeatureFlags): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** resource/featuretoggle/FeatureFlags */
public class class_7701 {
    public class_7701() {  }
    public static final class_7699 field_40182 = new class_7699();  // VANILLA_FEATURES
}
