// Stand-in for the game class class_7134 (world/dimension/DimensionTypes): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/dimension/DimensionTypes */
public class class_7134 {
    public class_7134() {  }
    public static final class_5321<class_2874> field_37667 = class_5321.method_29179(new class_5321<class_2378<class_2874>>(), class_2960.method_60656("the_nether"));  // THE_NETHER
    public static final class_5321<class_2874> field_37668 = class_5321.method_29179(new class_5321<class_2378<class_2874>>(), class_2960.method_60656("the_end"));  // THE_END
}
