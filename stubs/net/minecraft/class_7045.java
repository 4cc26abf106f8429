// Stand-in for the game class class_7045 (registry/tag/StructureTags): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/tag/StructureTags */
public class class_7045 {
    public class_7045() {  }
    public static final class_6862<class_3195> field_37045 = null;
    public static final class_6862<class_3195> field_37046 = null;
    public static final class_6862<class_3195> field_37048 = null;
}
