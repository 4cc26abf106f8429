// Stand-in for the game class class_1972 (world/biome/BiomeKeys): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/biome/BiomeKeys */
public class class_1972 {
    public class_1972() {  }
    public static final class_5321<class_1959> field_9419 = null;
    public static final class_5321<class_1959> field_9424 = null;
    public static final class_5321<class_1959> field_9451 = null;
    public static final class_5321<class_1959> field_9453 = null;
    public static final class_5321<class_1959> field_9455 = null;
    public static final class_5321<class_1959> field_9462 = null;
    public static final class_5321<class_1959> field_9471 = null;
    public static final class_5321<class_1959> field_28107 = null;
    public static final class_5321<class_1959> field_29218 = null;
    public static final class_5321<class_1959> field_34470 = null;
    public static final class_5321<class_1959> field_35117 = null;
    public static final class_5321<class_1959> field_37543 = null;
    public static final class_5321<class_1959> field_38748 = null;
    public static final class_5321<class_1959> field_42720 = null;
}
