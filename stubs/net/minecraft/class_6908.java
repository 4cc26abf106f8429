// Stand-in for the game class class_6908 (registry/tag/BiomeTags): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/tag/BiomeTags */
public class class_6908 {
    public class_6908() {  }
    public static final class_6862<class_1959> field_36509 = new class_6862<>("minecraft:is_ocean");  // IS_OCEAN: the stand-in's one biome (a plain) is in none
    public static final class_6862<class_1959> field_36510 = new class_6862<>("minecraft:is_beach");  // IS_BEACH
    public static final class_6862<class_1959> field_36511 = new class_6862<>("minecraft:is_river");  // IS_RIVER
    public static final class_6862<class_1959> field_36512 = new class_6862<>("minecraft:is_mountain");  // IS_MOUNTAIN
    public static final class_6862<class_1959> field_36513 = new class_6862<>("minecraft:is_badlands");  // IS_BADLANDS
    public static final class_6862<class_1959> field_36514 = new class_6862<>("minecraft:is_hill");  // IS_HILL
    public static final class_6862<class_1959> field_36515 = new class_6862<>("minecraft:is_taiga");  // IS_TAIGA
    public static final class_6862<class_1959> field_36516 = new class_6862<>("minecraft:is_jungle");  // IS_JUNGLE
    public static final class_6862<class_1959> field_36517 = new class_6862<>("minecraft:is_forest");  // IS_FOREST
    public static final class_6862<class_1959> field_37392 = new class_6862<>("minecraft:is_savanna");  // IS_SAVANNA
}
