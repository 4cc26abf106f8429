// Stand-in for the game class class_3489 (registry/tag/ItemTags): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/tag/ItemTags */
public class class_3489 {
    public class_3489() {  }
    public static final class_6862<class_1792> field_15527 = null;
    public static final class_6862<class_1792> field_15528 = null;
    public static final class_6862<class_1792> field_15537 = new class_6862<>("minecraft:planks", class_1802.field_8118);  // PLANKS
    public static final class_6862<class_1792> field_15539 = null;
    public static final class_6862<class_1792> field_15544 = null;
    public static final class_6862<class_1792> field_16444 = null;
    public static final class_6862<class_1792> field_18317 = null;
    public static final class_6862<class_1792> field_20344 = null;
    public static final class_6862<class_1792> field_23802 = null;
    public static final class_6862<class_1792> field_28994 = null;
    public static final class_6862<class_1792> field_42611 = null;
    public static final class_6862<class_1792> field_42612 = null;
    public static final class_6862<class_1792> field_42613 = null;
    public static final class_6862<class_1792> field_42614 = new class_6862<>("minecraft:pickaxes", class_1802.field_8647, class_1802.field_8387, class_1802.field_8403, class_1802.field_8377, class_1802.field_22024);
    public static final class_6862<class_1792> field_42615 = null;
    public static final class_6862<class_1792> field_44591 = null;
}
