// Stand-in for the game class class_1294 (entity/effect/StatusEffects): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/effect/StatusEffects */
public class class_1294 {
    public class_1294() {  }
    public static final class_6880<class_1291> field_5909 = null;
    public static final class_6880<class_1291> field_5925 = null;
}
