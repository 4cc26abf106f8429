// Stand-in for the game class class_3468 (stat/Stats): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** stat/Stats */
public class class_3468 {
    public class_3468() {  }
    public static final class_3448<class_2960> field_15419 = new class_3448<>();  // CUSTOM
    public static final class_2960 field_15421 = class_2960.method_60656("deaths");  // DEATHS
}
