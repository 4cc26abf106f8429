// Stand-in for the game class class_3481 (registry/tag/BlockTags): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/tag/BlockTags */
public class class_3481 {
    public class_3481() {  }
    public static final class_6862<class_2248> field_15462 = new class_6862<>("minecraft:saplings", ((class_1747) class_1802.field_17535).method_7711(), ((class_1747) class_1802.field_17540).method_7711());  // SAPLINGS: the blocks of the sapling items
    public static final class_6862<class_2248> field_15463 = null;
    public static final class_6862<class_2248> field_15466 = null;
    public static final class_6862<class_2248> field_15468 = null;
    public static final class_6862<class_2248> field_15470 = null;
    public static final class_6862<class_2248> field_15471 = null;
    public static final class_6862<class_2248> field_15475 = new class_6862<>("minecraft:logs", class_2246.field_10431);
    public static final class_6862<class_2248> field_15479 = null;
    public static final class_6862<class_2248> field_15480 = null;
    public static final class_6862<class_2248> field_15490 = null;
    public static final class_6862<class_2248> field_15491 = null;
    public static final class_6862<class_2248> field_15494 = null;
    public static final class_6862<class_2248> field_15501 = null;
    public static final class_6862<class_2248> field_15502 = null;
    public static final class_6862<class_2248> field_15503 = null;
    public static final class_6862<class_2248> field_17619 = null;
    public static final class_6862<class_2248> field_20338 = null;
    public static final class_6862<class_2248> field_20339 = null;
    public static final class_6862<class_2248> field_20340 = null;
    public static final class_6862<class_2248> field_20341 = null;
    public static final class_6862<class_2248> field_21952 = null;
    public static final class_6862<class_2248> field_22414 = null;
    public static final class_6862<class_2248> field_23062 = new class_6862<>("minecraft:gold_ores");
    public static final class_6862<class_2248> field_25147 = null;
    public static final class_6862<class_2248> field_25806 = null;
    public static final class_6862<class_2248> field_25807 = null;
    public static final class_6862<class_2248> field_26983 = null;
    public static final class_6862<class_2248> field_28988 = new class_6862<>("minecraft:iron_ores", class_2246.field_10212);
    public static final class_6862<class_2248> field_28989 = new class_6862<>("minecraft:diamond_ores", class_2246.field_10442);
    public static final class_6862<class_2248> field_28990 = new class_6862<>("minecraft:redstone_ores");
    public static final class_6862<class_2248> field_28991 = new class_6862<>("minecraft:lapis_ores");
    public static final class_6862<class_2248> field_28992 = null;
    public static final class_6862<class_2248> field_28993 = null;
    public static final class_6862<class_2248> field_29193 = new class_6862<>("minecraft:coal_ores", class_2246.field_10418);
    public static final class_6862<class_2248> field_29194 = new class_6862<>("minecraft:emerald_ores");
    public static final class_6862<class_2248> field_29195 = new class_6862<>("minecraft:copper_ores");
    public static final class_6862<class_2248> field_29822 = new class_6862<>("minecraft:dirt", class_2246.field_10566, class_2246.field_10219);  // DIRT
    public static final class_6862<class_2248> field_29823 = null;
    public static final class_6862<class_2248> field_33715 = null;
    public static final class_6862<class_2248> field_33716 = null;
    public static final class_6862<class_2248> field_36265 = null;
    public static final class_6862<class_2248> field_41282 = null;
}
