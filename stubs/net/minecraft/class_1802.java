// Stand-in for the game class class_1802 (item/Items): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/Items */
public class class_1802 {
    public class_1802() {  }
    public static final class_1792 field_8106 = class_1792.forBlockForHost(class_2246.field_10034);  // CHEST
    public static final class_1792 field_8110 = class_1792.forBlockForHost(class_2246.field_10255);  // GRAVEL: the block's item
    public static final class_1792 field_8118 = class_1792.forBlockForHost(class_2246.field_10161);  // OAK_PLANKS: the block's item
    public static final class_1792 field_8162 = new class_1792();  // AIR
    /**
     * A plain item in this stub, so it places nothing; in the game red sand, like sand, granite,
     * diorite and tuff below, is its block's item and placing it sets that block.
     */
    public static final class_1792 field_8200 = new class_1792();  // RED_SAND
    public static final class_1792 field_8328 = class_1792.forBlockForHost(class_2246.field_10515);  // NETHERRACK: the block's item
    public static final class_1792 field_8465 = class_1792.forBlockForHost(class_2246.field_9980);  // CRAFTING_TABLE: the block's item
    /**
     * A plain item here with no block to place, unlike the game, where fern, short grass, dead
     * bush, poppy and lily pad are each the item of their block and placing one sets that block.
     */
    public static final class_1792 field_8471 = new class_1792();  // FERN
    public static final class_1792 field_8583 = class_1792.forBlockForHost(class_2246.field_10431);  // OAK_LOG: the oak log block's item
    public static final class_1792 field_8602 = new class_1792();  // SHORT_GRASS
    public static final class_1792 field_8689 = new class_1792();  // DEAD_BUSH
    public static final class_1792 field_8691 = class_1792.forBlockForHost(class_2246.field_10149);  // OAK_DOOR: the block's item
    public static final class_1792 field_8732 = class_1792.forBlockForHost(class_2246.field_10181);  // FURNACE: the block's item
    public static final class_1792 field_8789 = class_1792.forBlockForHost(class_2246.field_10069);  // RED_BED: the block's item
    public static final class_1792 field_8810 = class_1792.forBlockForHost(class_2246.field_10336);  // TORCH: the block's item
    public static final class_1792 field_8831 = class_1792.forBlockForHost(class_2246.field_10566);  // DIRT: the block's item
    public static final class_1792 field_8858 = new class_1792();  // SAND
    public static final class_1792 field_8880 = new class_1792();  // POPPY
    public static final class_1792 field_16539 = class_1792.forBlockForHost(class_2246.field_16541);  // LANTERN: the block's item
    public static final class_1792 field_17524 = new class_1792();  // LILY_PAD
    public static final class_1792 field_17535 = class_1792.forBlockForHost(new class_2248("minecraft:oak_sapling"));  // OAK_SAPLING: a block item, as saplings are
    public static final class_1792 field_17540 = class_1792.forBlockForHost(class_2246.field_10160);  // DARK_OAK_SAPLING
    public static final class_1792 field_20391 = class_1792.forBlockForHost(class_2246.field_10340);  // STONE: the block's item
    public static final class_1792 field_20394 = new class_1792();  // GRANITE
    public static final class_1792 field_20401 = new class_1792();  // DIORITE
    public static final class_1792 field_20407 = class_1792.forBlockForHost(class_2246.field_10115);  // ANDESITE: the block's item
    public static final class_1792 field_20412 = class_1792.forBlockForHost(class_2246.field_10445);  // COBBLESTONE: the block's item
    public static final class_1792 field_27021 = new class_1792();  // TUFF
    public static final class_1792 field_28866 = class_1792.forBlockForHost(class_2246.field_28888);  // DEEPSLATE: the block's item
    public static final class_1792 field_29025 = class_1792.forBlockForHost(class_2246.field_29031);  // COBBLED_DEEPSLATE: the block's item
    /**
     * This item and the other ones made here without a comment are never registered in this stub,
     * so no id resolves to them, unlike the game, which registers every item under an id.
     */
    public static final class_1792 field_8054 = new class_1792();
    public static final class_1792 field_8058 = new class_1792();
    public static final class_1792 field_8062 = new class_1743(class_1834.field_8927);  // STONE_AXE
    public static final class_1792 field_8073 = new class_1792();
    public static final class_1792 field_8091 = new class_1829(class_1834.field_8922);  // WOODEN_SWORD (ToolPlanner.МЕЧ: wooden, stone, iron)
    public static final class_1792 field_8102 = new class_1753();  // BOW (лук)
    public static final class_1792 field_8107 = new class_1792();  // ARROW (стрелы)
    public static final class_1792 field_8145 = new class_1792();
    public static final class_1792 field_8153 = new class_1792();
    public static final class_1792 field_8167 = new class_1766(class_1834.field_8922, () -> class_3481.field_33714);  // WOODEN_HOE: fast on mineable/hoe
    public static final class_1792 field_8176 = new class_1792();
    public static final class_1792 field_8209 = new class_1792();
    public static final class_1792 field_8229 = new class_1792().withComponentForHost(class_9334.field_50075, new class_4174(5));  // BREAD
    public static final class_1792 field_8250 = new class_1766(class_1834.field_8930, () -> class_3481.field_33716);  // DIAMOND_SHOVEL: fast on mineable/shovel
    public static final class_1792 field_8251 = new class_1792();
    public static final class_1792 field_8255 = new class_1819();  // SHIELD (щит)
    /**
     * A plain item with no food component here, unlike the game, where cooked porkchop is food;
     * cod, rotten flesh, golden and enchanted golden apples, cooked chicken and glow berries are
     * likewise not food in this stub.
     */
    public static final class_1792 field_8261 = new class_1792();  // COOKED_PORKCHOP (жареная свинина)
    public static final class_1792 field_8267 = new class_1738(class_1740.field_7897, class_1304.field_6169, 1, 55);  // LEATHER_HELMET
    public static final class_1792 field_8279 = new class_1792().withComponentForHost(class_9334.field_50075, new class_4174(4));  // APPLE
    public static final class_1792 field_8285 = new class_1792();
    /**
     * A plain item that stacks to 64 in this stub, unlike the game's totem, which stacks to 1.
     */
    public static final class_1792 field_8288 = new class_1792();  // TOTEM_OF_UNDYING (тотем)
    public static final class_1792 field_8317 = new class_1792();
    public static final class_1792 field_8348 = new class_1792();
    public static final class_1792 field_8367 = new class_1792();  // ENCHANTED_GOLDEN_APPLE
    public static final class_1792 field_8371 = new class_1829(class_1834.field_8923);  // IRON_SWORD
    public static final class_1792 field_8373 = new class_1792();
    public static final class_1792 field_8377 = new class_1810(class_1834.field_8930);  // a pickaxe
    /**
     * A plain item here, stacking to 64 with a maximum damage of 0, unlike the game's fishing rod,
     * which stacks to 1 with 64 durability; the trident and elytra are plain the same way, though
     * the game gives them 250 and 432.
     */
    public static final class_1792 field_8378 = new class_1792();  // FISHING_ROD (удочка)
    public static final class_1792 field_8387 = new class_1810(class_1834.field_8927);  // a pickaxe
    public static final class_1792 field_8396 = new class_1738(class_1740.field_7892, class_1304.field_6172, 5, 225);  // IRON_LEGGINGS
    public static final class_1792 field_8403 = new class_1810(class_1834.field_8923);  // a pickaxe
    public static final class_1792 field_8406 = new class_1743(class_1834.field_8922);  // WOODEN_AXE
    public static final class_1792 field_8429 = new class_1792();  // COD (треска)
    public static final class_1792 field_8431 = new class_1766(class_1834.field_8927, () -> class_3481.field_33714);  // STONE_HOE: fast on mineable/hoe
    public static final class_1792 field_8449 = new class_1792();  // ENDER_EYE (used on the end portal frame)
    public static final class_1792 field_8463 = new class_1792();  // GOLDEN_APPLE
    public static final class_1792 field_8475 = new class_1743(class_1834.field_8923);  // IRON_AXE
    public static final class_1792 field_8477 = new class_1792();  // DIAMOND
    public static final class_1792 field_8509 = new class_1792();
    public static final class_1792 field_8511 = new class_1792();  // ROTTEN_FLESH (гнилая плоть)
    public static final class_1792 field_8523 = new class_1738(class_1740.field_7892, class_1304.field_6174, 6, 240);  // IRON_CHESTPLATE (IronPlanner)
    public static final class_1792 field_8527 = new class_1766(class_1834.field_8930, () -> class_3481.field_33714);  // DIAMOND_HOE: fast on mineable/hoe
    public static final class_1792 field_8528 = new class_1829(class_1834.field_8927);  // STONE_SWORD
    public static final class_1792 field_8544 = new class_1792();  // COOKED_CHICKEN (жареная курица)
    public static final class_1792 field_8547 = new class_1792();  // TRIDENT (трезубец)
    public static final class_1792 field_8556 = new class_1743(class_1834.field_8930);  // DIAMOND_AXE
    public static final class_1792 field_8557 = new class_1792();
    public static final class_1792 field_8600 = new class_1792();  // STICK (палки)
    public static final class_1792 field_8606 = new class_1792();
    public static final class_1792 field_8609 = new class_1766(class_1834.field_8923, () -> class_3481.field_33714);  // IRON_HOE: fast on mineable/hoe
    public static final class_1792 field_8620 = new class_1792();  // IRON_INGOT (слитки)
    public static final class_1792 field_8647 = new class_1810(class_1834.field_8922);  // a pickaxe
    public static final class_1792 field_8660 = new class_1738(class_1740.field_7892, class_1304.field_6166, 2, 195);  // IRON_BOOTS
    public static final class_1792 field_8665 = new class_1792();  // CHARCOAL (fuel beside coal, 1600 ticks)
    public static final class_1792 field_8674 = new class_1792();
    public static final class_1792 field_8687 = new class_1792();  // EMERALD
    public static final class_1792 field_8696 = new class_1792();
    public static final class_1792 field_8699 = new class_1766(class_1834.field_8923, () -> class_3481.field_33716);  // IRON_SHOVEL: fast on mineable/shovel
    public static final class_1792 field_8705 = new class_1792();
    public static final class_1792 field_8713 = new class_1792();  // COAL
    public static final class_1792 field_8725 = new class_1792();  // REDSTONE
    public static final class_1792 field_8743 = new class_1738(class_1740.field_7892, class_1304.field_6169, 2, 165);  // IRON_HELMET
    public static final class_1792 field_8745 = new class_1792();  // LEATHER (кожа)
    public static final class_1792 field_8759 = new class_1792();  // LAPIS_LAZULI
    public static final class_1792 field_8776 = new class_1766(class_1834.field_8927, () -> class_3481.field_33716);  // STONE_SHOVEL: fast on mineable/shovel
    public static final class_1792 field_8802 = new class_1829(class_1834.field_8930);  // DIAMOND_SWORD («алмазный меч»)
    public static final class_1792 field_8805 = new class_1792();
    public static final class_1792 field_8814 = new class_1792();
    public static final class_1792 field_8833 = new class_1792();  // ELYTRA (элитры)
    public static final class_1792 field_8846 = new class_1792();
    public static final class_1792 field_8876 = new class_1766(class_1834.field_8922, () -> class_3481.field_33716);  // WOODEN_SHOVEL: fast on mineable/shovel
    public static final class_1792 field_8884 = new class_1792();
    public static final class_1792 field_8895 = new class_1792();
    public static final class_1792 field_22020 = new class_1792();  // NETHERITE_INGOT (незерит)
    public static final class_1792 field_22023 = new class_1766(class_1834.field_22033, () -> class_3481.field_33716);  // NETHERITE_SHOVEL: fast on mineable/shovel
    public static final class_1792 field_22024 = new class_1810(class_1834.field_22033);  // a pickaxe (netherite)
    public static final class_1792 field_22025 = new class_1743(class_1834.field_22033);  // NETHERITE_AXE
    public static final class_1792 field_22026 = new class_1766(class_1834.field_22033, () -> class_3481.field_33714);  // NETHERITE_HOE: fast on mineable/hoe
    /**
     * Stacks to 64 in this stub, unlike the game's spyglass, which stacks to 1.
     */
    public static final class_1792 field_27070 = new class_1792();  // SPYGLASS («Смотрит издали»)
    /**
     * Besides not being food here, glow berries place no block in this stub, while in the game
     * they place cave vines.
     */
    public static final class_1792 field_28659 = new class_1792();  // GLOW_BERRIES (светящаяся ягода)
    public static final class_1792 field_33400 = new class_1792();  // RAW_IRON
    public static final class_1792 field_33402 = new class_1792();  // RAW_GOLD
    public static final class_1792 field_39057 = new class_1792();
    static {  // host side: the game's items under their ids (a block's item under its block's id), as the game registers them; items whose use doesn't tell which they are stay unregistered
        registerForHost("minecraft:chest", field_8106);
        registerForHost("minecraft:gravel", field_8110);
        registerForHost("minecraft:oak_planks", field_8118);
        registerForHost("minecraft:air", field_8162);
        registerForHost("minecraft:red_sand", field_8200);
        registerForHost("minecraft:netherrack", field_8328);
        registerForHost("minecraft:crafting_table", field_8465);
        registerForHost("minecraft:fern", field_8471);
        registerForHost("minecraft:oak_log", field_8583);
        registerForHost("minecraft:short_grass", field_8602);
        registerForHost("minecraft:dead_bush", field_8689);
        registerForHost("minecraft:oak_door", field_8691);
        registerForHost("minecraft:furnace", field_8732);
        registerForHost("minecraft:red_bed", field_8789);
        registerForHost("minecraft:torch", field_8810);
        registerForHost("minecraft:dirt", field_8831);
        registerForHost("minecraft:sand", field_8858);
        registerForHost("minecraft:poppy", field_8880);
        registerForHost("minecraft:lantern", field_16539);
        registerForHost("minecraft:lily_pad", field_17524);
        registerForHost("minecraft:oak_sapling", field_17535);
        registerForHost("minecraft:dark_oak_sapling", field_17540);
        registerForHost("minecraft:stone", field_20391);
        registerForHost("minecraft:granite", field_20394);
        registerForHost("minecraft:diorite", field_20401);
        registerForHost("minecraft:andesite", field_20407);
        registerForHost("minecraft:cobblestone", field_20412);
        registerForHost("minecraft:tuff", field_27021);
        registerForHost("minecraft:deepslate", field_28866);
        registerForHost("minecraft:cobbled_deepslate", field_29025);
        registerForHost("minecraft:stone_axe", field_8062);
        registerForHost("minecraft:wooden_sword", field_8091);
        registerForHost("minecraft:bow", field_8102);
        registerForHost("minecraft:arrow", field_8107);
        registerForHost("minecraft:wooden_hoe", field_8167);
        registerForHost("minecraft:bread", field_8229);
        registerForHost("minecraft:diamond_shovel", field_8250);
        registerForHost("minecraft:shield", field_8255);
        registerForHost("minecraft:cooked_porkchop", field_8261);
        registerForHost("minecraft:leather_helmet", field_8267);
        registerForHost("minecraft:apple", field_8279);
        registerForHost("minecraft:totem_of_undying", field_8288);
        registerForHost("minecraft:enchanted_golden_apple", field_8367);
        registerForHost("minecraft:iron_sword", field_8371);
        registerForHost("minecraft:diamond_pickaxe", field_8377);
        registerForHost("minecraft:fishing_rod", field_8378);
        registerForHost("minecraft:stone_pickaxe", field_8387);
        registerForHost("minecraft:iron_leggings", field_8396);
        registerForHost("minecraft:iron_pickaxe", field_8403);
        registerForHost("minecraft:wooden_axe", field_8406);
        registerForHost("minecraft:cod", field_8429);
        registerForHost("minecraft:stone_hoe", field_8431);
        registerForHost("minecraft:ender_eye", field_8449);
        registerForHost("minecraft:golden_apple", field_8463);
        registerForHost("minecraft:iron_axe", field_8475);
        registerForHost("minecraft:diamond", field_8477);
        registerForHost("minecraft:rotten_flesh", field_8511);
        registerForHost("minecraft:iron_chestplate", field_8523);
        registerForHost("minecraft:diamond_hoe", field_8527);
        registerForHost("minecraft:stone_sword", field_8528);
        registerForHost("minecraft:cooked_chicken", field_8544);
        registerForHost("minecraft:trident", field_8547);
        registerForHost("minecraft:diamond_axe", field_8556);
        registerForHost("minecraft:stick", field_8600);
        registerForHost("minecraft:iron_hoe", field_8609);
        registerForHost("minecraft:iron_ingot", field_8620);
        registerForHost("minecraft:wooden_pickaxe", field_8647);
        registerForHost("minecraft:iron_boots", field_8660);
        registerForHost("minecraft:charcoal", field_8665);
        registerForHost("minecraft:emerald", field_8687);
        registerForHost("minecraft:iron_shovel", field_8699);
        registerForHost("minecraft:coal", field_8713);
        registerForHost("minecraft:redstone", field_8725);
        registerForHost("minecraft:iron_helmet", field_8743);
        registerForHost("minecraft:leather", field_8745);
        registerForHost("minecraft:lapis_lazuli", field_8759);
        registerForHost("minecraft:stone_shovel", field_8776);
        registerForHost("minecraft:diamond_sword", field_8802);
        registerForHost("minecraft:elytra", field_8833);
        registerForHost("minecraft:wooden_shovel", field_8876);
        registerForHost("minecraft:netherite_ingot", field_22020);
        registerForHost("minecraft:netherite_shovel", field_22023);
        registerForHost("minecraft:netherite_pickaxe", field_22024);
        registerForHost("minecraft:netherite_axe", field_22025);
        registerForHost("minecraft:netherite_hoe", field_22026);
        registerForHost("minecraft:spyglass", field_27070);
        registerForHost("minecraft:glow_berries", field_28659);
        registerForHost("minecraft:raw_iron", field_33400);
        registerForHost("minecraft:raw_gold", field_33402);
    }
    private static void registerForHost(String id, class_1792 item) { ((class_7922.Simple<class_1792>) class_7923.field_41178).put(class_2960.method_60654(id), item); }
}
