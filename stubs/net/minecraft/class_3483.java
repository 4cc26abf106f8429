// Stand-in for the game class class_3483 (registry/tag/EntityTypeTags): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/tag/EntityTypeTags */
public class class_3483 {
    public class_3483() {  }
    public static final class_6862<class_1299<?>> field_48285 = null;
    public static final class_6862<class_1299<?>> field_49931 = null;
}
