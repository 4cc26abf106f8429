// Stand-in for the game class class_1893 (enchantment/Enchantments): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** enchantment/Enchantments */
public class class_1893 {
    public class_1893() {  }
    public static final class_5321<class_1887> field_9103 = null;
    public static final class_5321<class_1887> field_9111 = null;
    public static final class_5321<class_1887> field_9112 = null;
    public static final class_5321<class_1887> field_9118 = null;
    public static final class_5321<class_1887> field_9123 = null;
    public static final class_5321<class_1887> field_9125 = null;
    public static final class_5321<class_1887> field_9131 = null;
}
