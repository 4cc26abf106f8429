// Stand-in for the game class class_3481 (registry/tag/BlockTags): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/tag/BlockTags */
public class class_3481 {
    public class_3481() {  }
    /**
     * Unlike the game, where a tag key carries only its registry and id and its blocks come from
     * data packs loaded with the world, each tag here is built with a fixed set of blocks written
     * into the code. This one takes the blocks of just two sapling items, while the game's
     * saplings tag holds many more.
     */
    public static final class_6862<class_2248> field_15462 = new class_6862<>("minecraft:saplings", ((class_1747) class_1802.field_17535).method_7711(), ((class_1747) class_1802.field_17540).method_7711());  // SAPLINGS: the blocks of the sapling items
    /**
     * Built from a name alone, with no blocks listed, though the game's rails tag does have
     * members; the same holds for the other tags below that list none.
     */
    public static final class_6862<class_2248> field_15463 = new class_6862<>("minecraft:rails");  // RAILS
    public static final class_6862<class_2248> field_15466 = new class_6862<>("minecraft:sand");  // SAND
    public static final class_6862<class_2248> field_15468 = new class_6862<>("minecraft:wooden_slabs");  // WOODEN_SLABS
    public static final class_6862<class_2248> field_15470 = new class_6862<>("minecraft:flower_pots");  // FLOWER_POTS
    public static final class_6862<class_2248> field_15471 = new class_6862<>("minecraft:planks", class_2246.field_10161, class_2246.field_9975, class_2246.field_10148);  // PLANKS
    public static final class_6862<class_2248> field_15475 = new class_6862<>("minecraft:logs", class_2246.field_10431, class_2246.field_10037);  // LOGS
    public static final class_6862<class_2248> field_15479 = new class_6862<>("minecraft:wool_carpets");  // WOOL_CARPETS
    public static final class_6862<class_2248> field_15480 = new class_6862<>("minecraft:small_flowers");  // SMALL_FLOWERS
    public static final class_6862<class_2248> field_15490 = new class_6862<>("minecraft:impermeable", class_2246.field_10033);  // IMPERMEABLE
    public static final class_6862<class_2248> field_15491 = new class_6862<>("minecraft:wooden_trapdoors", class_2246.field_10137);  // WOODEN_TRAPDOORS
    public static final class_6862<class_2248> field_15494 = new class_6862<>("minecraft:wooden_doors", class_2246.field_10149);  // WOODEN_DOORS
    public static final class_6862<class_2248> field_15501 = new class_6862<>("minecraft:banners");  // BANNERS
    public static final class_6862<class_2248> field_15502 = new class_6862<>("minecraft:wooden_stairs");  // WOODEN_STAIRS
    public static final class_6862<class_2248> field_15503 = new class_6862<>("minecraft:leaves");  // LEAVES
    public static final class_6862<class_2248> field_17619 = new class_6862<>("minecraft:wooden_fences", class_2246.field_10620);  // WOODEN_FENCES
    public static final class_6862<class_2248> field_20338 = new class_6862<>("minecraft:tall_flowers");  // TALL_FLOWERS
    public static final class_6862<class_2248> field_20339 = new class_6862<>("minecraft:flowers");  // FLOWERS
    public static final class_6862<class_2248> field_20340 = new class_6862<>("minecraft:beehives");  // BEEHIVES
    public static final class_6862<class_2248> field_20341 = new class_6862<>("minecraft:crops");  // CROPS
    public static final class_6862<class_2248> field_21952 = new class_6862<>("minecraft:fire", class_2246.field_10036, class_2246.field_22089);  // FIRE
    public static final class_6862<class_2248> field_22414 = new class_6862<>("minecraft:climbable", class_2246.field_9983, class_2246.field_10597, class_2246.field_28675, class_2246.field_28676);  // CLIMBABLE
    public static final class_6862<class_2248> field_23062 = new class_6862<>("minecraft:gold_ores");
    public static final class_6862<class_2248> field_25147 = new class_6862<>("minecraft:fence_gates");  // FENCE_GATES
    public static final class_6862<class_2248> field_25806 = new class_6862<>("minecraft:base_stone_overworld", class_2246.field_10340, class_2246.field_10115, class_2246.field_28888);  // BASE_STONE_OVERWORLD
    public static final class_6862<class_2248> field_25807 = new class_6862<>("minecraft:base_stone_nether", class_2246.field_10515, class_2246.field_23869);  // BASE_STONE_NETHER
    public static final class_6862<class_2248> field_26983 = new class_6862<>("minecraft:candles", class_2246.field_27099);  // CANDLES
    public static final class_6862<class_2248> field_28988 = new class_6862<>("minecraft:iron_ores", class_2246.field_10212);
    public static final class_6862<class_2248> field_28989 = new class_6862<>("minecraft:diamond_ores", class_2246.field_10442);
    public static final class_6862<class_2248> field_28990 = new class_6862<>("minecraft:redstone_ores");
    public static final class_6862<class_2248> field_28991 = new class_6862<>("minecraft:lapis_ores");
    public static final class_6862<class_2248> field_28992 = new class_6862<>("minecraft:stone_ore_replaceables", class_2246.field_10340, class_2246.field_10115);  // STONE_ORE_REPLACEABLES
    public static final class_6862<class_2248> field_28993 = new class_6862<>("minecraft:deepslate_ore_replaceables", class_2246.field_28888);  // DEEPSLATE_ORE_REPLACEABLES
    public static final class_6862<class_2248> field_29193 = new class_6862<>("minecraft:coal_ores", class_2246.field_10418);
    public static final class_6862<class_2248> field_29194 = new class_6862<>("minecraft:emerald_ores");
    public static final class_6862<class_2248> field_29195 = new class_6862<>("minecraft:copper_ores");
    public static final class_6862<class_2248> field_29822 = new class_6862<>("minecraft:dirt", class_2246.field_10566, class_2246.field_10219, class_2246.field_10253);  // DIRT
    public static final class_6862<class_2248> field_29823 = new class_6862<>("minecraft:snow", class_2246.field_10477, class_2246.field_10491, class_2246.field_27879);  // SNOW
    public static final class_6862<class_2248> field_33713 = new class_6862<>("minecraft:mineable/axe", class_2246.field_10161, class_2246.field_9975, class_2246.field_10148, class_2246.field_10431, class_2246.field_10037, class_2246.field_9980, class_2246.field_10034, class_2246.field_10504, class_2246.field_40276, class_2246.field_10149, class_2246.field_10137, class_2246.field_10620, class_2246.field_10121, class_2246.field_9983, class_2246.field_10083, class_2246.field_16330, class_2246.field_16331, class_2246.field_16336, class_2246.field_16329, class_2246.field_17350, class_2246.field_23860, class_2246.field_10223, class_2246.field_10597, class_2246.field_10010, class_2246.field_10188, class_2246.field_10302, class_2246.field_20421, class_2246.field_28682);  // AXE_MINEABLE (read by axes)
    public static final class_6862<class_2248> field_33714 = new class_6862<>("minecraft:mineable/hoe", class_2246.field_10359, class_2246.field_37569, class_2246.field_37571, class_2246.field_28108);  // HOE_MINEABLE (read by hoes)
    /**
     * Lists only some of the many blocks that the game's pickaxe-mineable tag holds.
     */
    public static final class_6862<class_2248> field_33715 = new class_6862<>("minecraft:mineable/pickaxe", class_2246.field_10340, class_2246.field_10115, class_2246.field_10093, class_2246.field_10445, class_2246.field_9989, class_2246.field_9979, class_2246.field_10344, class_2246.field_10104, class_2246.field_10056, class_2246.field_10540, class_2246.field_22423, class_2246.field_10212, class_2246.field_10418, class_2246.field_10442, class_2246.field_10260, class_2246.field_10181, class_2246.field_16333, class_2246.field_16334, class_2246.field_16335, class_2246.field_10535, class_2246.field_10105, class_2246.field_10414, class_2246.field_10485, class_2246.field_10333, class_2246.field_16541, class_2246.field_9973, class_2246.field_10295, class_2246.field_10092, class_2246.field_10166, class_2246.field_10515, class_2246.field_23869, class_2246.field_28888, class_2246.field_29031, class_2246.field_28049, class_2246.field_28048, class_2246.field_10415, class_2246.field_16337, class_2246.field_27114, class_2246.field_29032, class_2246.field_27159, class_2246.field_27160, class_2246.field_47336, class_2246.field_48851, class_2246.field_10213, class_2246.field_22109, class_2246.field_10312, class_2246.field_10107, class_2246.field_10158, class_2246.field_10225, class_2246.field_10384, class_2246.field_27161, class_2246.field_27162, class_2246.field_27163, class_2246.field_27164);  // PICKAXE_MINEABLE
    public static final class_6862<class_2248> field_33716 = new class_6862<>("minecraft:mineable/shovel", class_2246.field_10219, class_2246.field_10566, class_2246.field_10253, class_2246.field_10255, class_2246.field_43227, class_2246.field_10460, class_2246.field_10362, class_2246.field_10194, class_2246.field_10477, class_2246.field_10491, class_2246.field_27879, class_2246.field_22090);  // SHOVEL_MINEABLE
    public static final class_6862<class_2248> field_36265 = new class_6862<>("minecraft:terracotta", class_2246.field_10415);  // TERRACOTTA
    public static final class_6862<class_2248> field_41282 = new class_6862<>("minecraft:all_signs", class_2246.field_10121);  // ALL_SIGNS
}
