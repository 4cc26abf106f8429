// Stand-in for the game class class_5134 (entity/attribute/EntityAttributes): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/attribute/EntityAttributes */
public class class_5134 {
    public class_5134() {  }
    public static final class_6880<class_1320> field_23716 = null;
    public static final class_6880<class_1320> field_23717 = null;
    public static final class_6880<class_1320> field_23719 = null;
    public static final class_6880<class_1320> field_23721 = null;
    public static final class_6880<class_1320> field_47761 = null;
    public static final class_6880<class_1320> field_49076 = null;
    public static final class_6880<class_1320> field_51581 = null;
}
