// Stand-in for the game class class_1740 (item/ArmorMaterials): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ArmorMaterials: the game's armour materials, each its own registry entry. */
public class class_1740 {
    public class_1740() {  }
    public static final class_6880<class_1741> field_7887 = entryForHost();  // CHAIN
    public static final class_6880<class_1741> field_7889 = entryForHost();  // DIAMOND
    public static final class_6880<class_1741> field_7890 = entryForHost();  // TURTLE
    public static final class_6880<class_1741> field_7892 = entryForHost();  // IRON
    public static final class_6880<class_1741> field_7895 = entryForHost();  // GOLD
    public static final class_6880<class_1741> field_7897 = entryForHost();  // LEATHER
    public static final class_6880<class_1741> field_21977 = entryForHost();  // NETHERITE
    private static class_6880<class_1741> entryForHost() { return new class_6880.class_6883<>(new class_1741()); }
}
