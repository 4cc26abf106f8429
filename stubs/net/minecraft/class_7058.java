// Stand-in for the game class class_7058 (world/gen/structure/StructureKeys): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/gen/structure/StructureKeys */
public class class_7058 {
    public class_7058() {  }
    public static final class_5321<class_3195> field_37178 = class_5321.method_29179(new class_5321<class_2378<class_3195>>(), class_2960.method_60656("fortress"));
    public static final class_5321<class_3195> field_38428 = class_5321.method_29179(new class_5321<class_2378<class_3195>>(), class_2960.method_60656("ancient_city"));
    public static final class_5321<class_3195> field_47411 = class_5321.method_29179(new class_5321<class_2378<class_3195>>(), class_2960.method_60656("trial_chambers"));
}
