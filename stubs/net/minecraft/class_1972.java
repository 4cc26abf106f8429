// Stand-in for the game class class_1972 (world/biome/BiomeKeys): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/biome/BiomeKeys */
public class class_1972 {
    /**
     * Holds registry keys for a handful of overworld biomes, each built from the biome registry
     * key and a vanilla-namespace id.
     */
    public class_1972() {  }
    public static final class_5321<class_1959> field_9419 = class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("stony_shore"));  // STONY_SHORE
    public static final class_5321<class_1959> field_9424 = class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("desert"));  // DESERT
    public static final class_5321<class_1959> field_9451 = class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("plains"));  // PLAINS
    public static final class_5321<class_1959> field_9453 = class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("ice_spikes"));  // ICE_SPIKES
    public static final class_5321<class_1959> field_9455 = class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("sunflower_plains"));  // SUNFLOWER_PLAINS
    public static final class_5321<class_1959> field_9462 = class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("mushroom_fields"));  // MUSHROOM_FIELDS
    public static final class_5321<class_1959> field_9471 = class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("swamp"));  // SWAMP
    public static final class_5321<class_1959> field_28107 = class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("dripstone_caves"));  // DRIPSTONE_CAVES
    public static final class_5321<class_1959> field_29218 = class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("lush_caves"));  // LUSH_CAVES
    public static final class_5321<class_1959> field_34470 = class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("meadow"));  // MEADOW
    public static final class_5321<class_1959> field_35117 = class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("snowy_plains"));  // SNOWY_PLAINS
    public static final class_5321<class_1959> field_37543 = class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("deep_dark"));  // DEEP_DARK
    public static final class_5321<class_1959> field_38748 = class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("mangrove_swamp"));  // MANGROVE_SWAMP
    public static final class_5321<class_1959> field_42720 = class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("cherry_grove"));  // CHERRY_GROVE
}
