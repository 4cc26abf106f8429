// Stand-in for the game class class_1802 (item/Items): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/Items */
public class class_1802 {
    public class_1802() {  }
    public static final class_1792 field_8106 = class_1792.forBlockForHost(class_2246.field_10034);  // CHEST
    public static final class_1792 field_8110 = new class_1792();  // GRAVEL
    public static final class_1792 field_8118 = new class_1792();  // OAK_PLANKS
    public static final class_1792 field_8162 = new class_1792();  // AIR
    public static final class_1792 field_8200 = new class_1792();  // RED_SAND
    public static final class_1792 field_8328 = new class_1792();  // NETHERRACK
    public static final class_1792 field_8465 = new class_1792();  // CRAFTING_TABLE
    public static final class_1792 field_8471 = new class_1792();  // FERN
    public static final class_1792 field_8583 = class_1792.forBlockForHost(class_2246.field_10431);  // OAK_LOG: the oak log block's item
    public static final class_1792 field_8602 = new class_1792();  // SHORT_GRASS
    public static final class_1792 field_8689 = new class_1792();  // DEAD_BUSH
    public static final class_1792 field_8691 = new class_1792();  // OAK_DOOR
    public static final class_1792 field_8732 = new class_1792();  // FURNACE
    public static final class_1792 field_8789 = new class_1792();  // RED_BED
    public static final class_1792 field_8810 = new class_1792();  // TORCH
    public static final class_1792 field_8831 = new class_1792();  // DIRT
    public static final class_1792 field_8858 = new class_1792();  // SAND
    public static final class_1792 field_8880 = new class_1792();  // POPPY
    public static final class_1792 field_16539 = new class_1792();  // LANTERN
    public static final class_1792 field_17524 = new class_1792();  // LILY_PAD
    public static final class_1792 field_17535 = class_1792.forBlockForHost(new class_2248("minecraft:oak_sapling"));  // OAK_SAPLING: a block item, as saplings are
    public static final class_1792 field_17540 = class_1792.forBlockForHost(new class_2248("minecraft:dark_oak_sapling"));  // DARK_OAK_SAPLING
    public static final class_1792 field_20391 = new class_1792();  // STONE
    public static final class_1792 field_20394 = new class_1792();  // GRANITE
    public static final class_1792 field_20401 = new class_1792();  // DIORITE
    public static final class_1792 field_20407 = new class_1792();  // ANDESITE
    public static final class_1792 field_20412 = new class_1792();  // COBBLESTONE
    public static final class_1792 field_27021 = new class_1792();  // TUFF
    public static final class_1792 field_28866 = new class_1792();  // DEEPSLATE
    public static final class_1792 field_29025 = new class_1792();  // COBBLED_DEEPSLATE
    public static final class_1792 field_8054 = new class_1792();
    public static final class_1792 field_8058 = new class_1792();
    public static final class_1792 field_8062 = new class_1743(class_1834.field_8927);  // STONE_AXE
    public static final class_1792 field_8073 = new class_1792();
    public static final class_1792 field_8091 = new class_1792();
    public static final class_1792 field_8102 = new class_1792();
    public static final class_1792 field_8107 = new class_1792();
    public static final class_1792 field_8145 = new class_1792();
    public static final class_1792 field_8153 = new class_1792();
    public static final class_1792 field_8167 = new class_1766(class_1834.field_8922, () -> class_3481.field_33714);  // WOODEN_HOE: fast on mineable/hoe
    public static final class_1792 field_8176 = new class_1792();
    public static final class_1792 field_8209 = new class_1792();
    public static final class_1792 field_8229 = new class_1792().withComponentForHost(class_9334.field_50075, new class_4174(5));  // BREAD
    public static final class_1792 field_8250 = new class_1766(class_1834.field_8930, () -> class_3481.field_33716);  // DIAMOND_SHOVEL: fast on mineable/shovel
    public static final class_1792 field_8251 = new class_1792();
    public static final class_1792 field_8255 = new class_1792();
    public static final class_1792 field_8261 = new class_1792();
    public static final class_1792 field_8267 = new class_1792();
    public static final class_1792 field_8279 = new class_1792().withComponentForHost(class_9334.field_50075, new class_4174(4));  // APPLE
    public static final class_1792 field_8285 = new class_1792();
    public static final class_1792 field_8288 = new class_1792();
    public static final class_1792 field_8317 = new class_1792();
    public static final class_1792 field_8348 = new class_1792();
    public static final class_1792 field_8367 = new class_1792();
    public static final class_1792 field_8371 = new class_1792();
    public static final class_1792 field_8373 = new class_1792();
    public static final class_1792 field_8377 = new class_1810(class_1834.field_8930);  // a pickaxe
    public static final class_1792 field_8378 = new class_1792();
    public static final class_1792 field_8387 = new class_1810(class_1834.field_8927);  // a pickaxe
    public static final class_1792 field_8396 = new class_1792();
    public static final class_1792 field_8403 = new class_1810(class_1834.field_8923);  // a pickaxe
    public static final class_1792 field_8406 = new class_1743(class_1834.field_8922);  // WOODEN_AXE
    public static final class_1792 field_8429 = new class_1792();
    public static final class_1792 field_8431 = new class_1766(class_1834.field_8927, () -> class_3481.field_33714);  // STONE_HOE: fast on mineable/hoe
    public static final class_1792 field_8449 = new class_1792();
    public static final class_1792 field_8463 = new class_1792();
    public static final class_1792 field_8475 = new class_1743(class_1834.field_8923);  // IRON_AXE
    public static final class_1792 field_8477 = new class_1792();
    public static final class_1792 field_8509 = new class_1792();
    public static final class_1792 field_8511 = new class_1792();
    public static final class_1792 field_8523 = new class_1792();
    public static final class_1792 field_8527 = new class_1766(class_1834.field_8930, () -> class_3481.field_33714);  // DIAMOND_HOE: fast on mineable/hoe
    public static final class_1792 field_8528 = new class_1792();
    public static final class_1792 field_8544 = new class_1792();
    public static final class_1792 field_8547 = new class_1792();
    public static final class_1792 field_8556 = new class_1743(class_1834.field_8930);  // DIAMOND_AXE
    public static final class_1792 field_8557 = new class_1792();
    public static final class_1792 field_8600 = new class_1792();
    public static final class_1792 field_8606 = new class_1792();
    public static final class_1792 field_8609 = new class_1766(class_1834.field_8923, () -> class_3481.field_33714);  // IRON_HOE: fast on mineable/hoe
    public static final class_1792 field_8620 = new class_1792();
    public static final class_1792 field_8647 = new class_1810(class_1834.field_8922);  // a pickaxe
    public static final class_1792 field_8660 = new class_1792();
    public static final class_1792 field_8665 = new class_1792();
    public static final class_1792 field_8674 = new class_1792();
    public static final class_1792 field_8687 = new class_1792();
    public static final class_1792 field_8696 = new class_1792();
    public static final class_1792 field_8699 = new class_1766(class_1834.field_8923, () -> class_3481.field_33716);  // IRON_SHOVEL: fast on mineable/shovel
    public static final class_1792 field_8705 = new class_1792();
    public static final class_1792 field_8713 = new class_1792();
    public static final class_1792 field_8725 = new class_1792();
    public static final class_1792 field_8743 = new class_1792();
    public static final class_1792 field_8745 = new class_1792();
    public static final class_1792 field_8759 = new class_1792();
    public static final class_1792 field_8776 = new class_1766(class_1834.field_8927, () -> class_3481.field_33716);  // STONE_SHOVEL: fast on mineable/shovel
    public static final class_1792 field_8802 = new class_1792();
    public static final class_1792 field_8805 = new class_1792();
    public static final class_1792 field_8814 = new class_1792();
    public static final class_1792 field_8833 = new class_1792();
    public static final class_1792 field_8846 = new class_1792();
    public static final class_1792 field_8876 = new class_1766(class_1834.field_8922, () -> class_3481.field_33716);  // WOODEN_SHOVEL: fast on mineable/shovel
    public static final class_1792 field_8884 = new class_1792();
    public static final class_1792 field_8895 = new class_1792();
    public static final class_1792 field_22020 = new class_1792();
    public static final class_1792 field_22023 = new class_1766(class_1834.field_22033, () -> class_3481.field_33716);  // NETHERITE_SHOVEL: fast on mineable/shovel
    public static final class_1792 field_22024 = new class_1810(class_1834.field_22033);  // a pickaxe (netherite)
    public static final class_1792 field_22025 = new class_1743(class_1834.field_22033);  // NETHERITE_AXE
    public static final class_1792 field_22026 = new class_1766(class_1834.field_22033, () -> class_3481.field_33714);  // NETHERITE_HOE: fast on mineable/hoe
    public static final class_1792 field_27070 = new class_1792();
    public static final class_1792 field_28659 = new class_1792();
    public static final class_1792 field_33400 = new class_1792();
    public static final class_1792 field_33402 = new class_1792();
    public static final class_1792 field_39057 = new class_1792();
    static {  // host side: the game's items that the mod looks up by id (blocks keep their own ids, see class_2248)
        ((class_7922.Simple<class_1792>) class_7923.field_41178).put(class_2960.method_60654("minecraft:air"), field_8162);
        ((class_7922.Simple<class_1792>) class_7923.field_41178).put(class_2960.method_60654("minecraft:bread"), field_8229);
        ((class_7922.Simple<class_1792>) class_7923.field_41178).put(class_2960.method_60654("minecraft:apple"), field_8279);
        ((class_7922.Simple<class_1792>) class_7923.field_41178).put(class_2960.method_60654("minecraft:poppy"), field_8880);
        ((class_7922.Simple<class_1792>) class_7923.field_41178).put(class_2960.method_60654("minecraft:coal"), field_8713);
        ((class_7922.Simple<class_1792>) class_7923.field_41178).put(class_2960.method_60654("minecraft:wooden_pickaxe"), field_8647);
        ((class_7922.Simple<class_1792>) class_7923.field_41178).put(class_2960.method_60654("minecraft:stone_pickaxe"), field_8387);
        ((class_7922.Simple<class_1792>) class_7923.field_41178).put(class_2960.method_60654("minecraft:iron_pickaxe"), field_8403);
        ((class_7922.Simple<class_1792>) class_7923.field_41178).put(class_2960.method_60654("minecraft:diamond_pickaxe"), field_8377);
        ((class_7922.Simple<class_1792>) class_7923.field_41178).put(class_2960.method_60654("minecraft:netherite_pickaxe"), field_22024);
    }
}
