// Stand-in for the game class class_1740 (item/ArmorMaterials): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ArmorMaterials */
public class class_1740 {
    public class_1740() {  }
    public static final class_6880 field_7887 = null;  // CHAIN
    public static final class_6880<class_1741> field_7889 = null;
    public static final class_6880<class_1741> field_7890 = null;
    public static final class_6880<class_1741> field_7892 = null;
    public static final class_6880<class_1741> field_7895 = null;
    public static final class_6880<class_1741> field_7897 = null;
    public static final class_6880<class_1741> field_21977 = null;
}
