// Stand-in for the game class class_3489 (registry/tag/ItemTags): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/tag/ItemTags */
public class class_3489 {
    public class_3489() {  }
    /**
     * Each tag here holds only the few items listed, fixed when the class loads, whereas the game
     * fills item tags from data packs, so most of their real members are missing.
     */
    public static final class_6862<class_1792> field_15527 = new class_6862<>("minecraft:fishes", class_1802.field_8429, class_1802.field_8373, class_1802.field_8209, class_1802.field_8509, class_1802.field_8846);  // FISHES
    public static final class_6862<class_1792> field_15528 = new class_6862<>("minecraft:saplings", class_1802.field_17535, class_1802.field_17540);  // SAPLINGS
    public static final class_6862<class_1792> field_15537 = new class_6862<>("minecraft:planks", class_1802.field_8118);  // PLANKS
    public static final class_6862<class_1792> field_15539 = new class_6862<>("minecraft:logs", class_1802.field_8583);  // LOGS
    /**
     * The wool tag gets no items in this stub, while the game's tag holds every colour of wool.
     */
    public static final class_6862<class_1792> field_15544 = new class_6862<>("minecraft:wool");  // WOOL
    public static final class_6862<class_1792> field_16444 = new class_6862<>("minecraft:beds", class_1802.field_8789);  // BEDS
    public static final class_6862<class_1792> field_18317 = new class_6862<>("minecraft:arrows", class_1802.field_8107);  // ARROWS
    public static final class_6862<class_1792> field_20344 = new class_6862<>("minecraft:flowers", class_1802.field_8880);  // FLOWERS
    public static final class_6862<class_1792> field_23802 = new class_6862<>("minecraft:stone_tool_materials", class_1802.field_20412, class_1802.field_29025);  // STONE_TOOL_MATERIALS
    public static final class_6862<class_1792> field_28994 = new class_6862<>("minecraft:iron_ores", class_2246.field_10212.method_8389());  // IRON_ORES
    public static final class_6862<class_1792> field_42611 = new class_6862<>("minecraft:swords", class_1802.field_8091, class_1802.field_8528, class_1802.field_8371, class_1802.field_8802);  // SWORDS
    public static final class_6862<class_1792> field_42612 = new class_6862<>("minecraft:axes", class_1802.field_8406, class_1802.field_8062, class_1802.field_8475, class_1802.field_8556, class_1802.field_22025);  // AXES
    public static final class_6862<class_1792> field_42613 = new class_6862<>("minecraft:hoes", class_1802.field_8167, class_1802.field_8431, class_1802.field_8609, class_1802.field_8527, class_1802.field_22026);  // HOES
    public static final class_6862<class_1792> field_42614 = new class_6862<>("minecraft:pickaxes", class_1802.field_8647, class_1802.field_8387, class_1802.field_8403, class_1802.field_8377, class_1802.field_22024);
    public static final class_6862<class_1792> field_42615 = new class_6862<>("minecraft:shovels", class_1802.field_8876, class_1802.field_8776, class_1802.field_8699, class_1802.field_8250, class_1802.field_22023);  // SHOVELS
    public static final class_6862<class_1792> field_44591 = new class_6862<>("minecraft:dirt", class_1802.field_8831);  // DIRT
}
