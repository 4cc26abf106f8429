// Stand-in for the game class class_8111 (entity/damage/DamageTypes): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/damage/DamageTypes */
public class class_8111 {
    public class_8111() {  }
    public static final class_5321 field_42329 = null;  // INDIRECT_MAGIC
    public static final class_5321 field_42349 = null;  // MAGIC
}
