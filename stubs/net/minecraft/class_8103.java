// Stand-in for the game class class_8103 (registry/tag/DamageTypeTags): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/tag/DamageTypeTags */
public class class_8103 {
    public class_8103() {  }
    public static final class_6862<class_8110> field_42242 = null;
    public static final class_6862<class_8110> field_42247 = null;
    public static final class_6862<class_8110> field_42249 = null;
}
