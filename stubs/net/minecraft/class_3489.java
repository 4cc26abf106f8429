// Stand-in for the game class class_3489 (registry/tag/ItemTags): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/tag/ItemTags */
public class class_3489 {
    public class_3489() {  }
    public static final class_6862<class_1792> field_15527 = null;
    public static final class_6862<class_1792> field_15528 = new class_6862<>("minecraft:saplings", class_1802.field_17535, class_1802.field_17540);  // SAPLINGS
    public static final class_6862<class_1792> field_15537 = new class_6862<>("minecraft:planks", class_1802.field_8118);  // PLANKS
    public static final class_6862<class_1792> field_15539 = new class_6862<>("minecraft:logs", class_1802.field_8583);  // LOGS
    public static final class_6862<class_1792> field_15544 = null;
    public static final class_6862<class_1792> field_16444 = null;
    public static final class_6862<class_1792> field_18317 = null;
    public static final class_6862<class_1792> field_20344 = null;
    public static final class_6862<class_1792> field_23802 = new class_6862<>("minecraft:stone_tool_materials", class_1802.field_20412, class_1802.field_29025);  // STONE_TOOL_MATERIALS
    public static final class_6862<class_1792> field_28994 = null;
    public static final class_6862<class_1792> field_42611 = null;
    public static final class_6862<class_1792> field_42612 = new class_6862<>("minecraft:axes", class_1802.field_8406, class_1802.field_8062, class_1802.field_8475);  // AXES
    public static final class_6862<class_1792> field_42613 = new class_6862<>("minecraft:hoes", class_1802.field_8167, class_1802.field_8431, class_1802.field_8609);  // HOES
    public static final class_6862<class_1792> field_42614 = new class_6862<>("minecraft:pickaxes", class_1802.field_8647, class_1802.field_8387, class_1802.field_8403, class_1802.field_8377, class_1802.field_22024);
    public static final class_6862<class_1792> field_42615 = new class_6862<>("minecraft:shovels", class_1802.field_8876, class_1802.field_8776, class_1802.field_8699);  // SHOVELS
    public static final class_6862<class_1792> field_44591 = null;
}
