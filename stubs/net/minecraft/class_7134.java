// Stand-in for the game class class_7134 (world/dimension/DimensionTypes): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/dimension/DimensionTypes */
public class class_7134 {
    public class_7134() {  }
    public static final class_5321<class_2874> field_37667 = null;
    public static final class_5321<class_2874> field_37668 = null;
}
