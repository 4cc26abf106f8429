// Stand-in for the game class class_7924 (registry/RegistryKeys): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/RegistryKeys */
public class class_7924 {
    public class_7924() {  }
    public static final class_5321<class_2378<class_1959>> field_41236 = new class_5321<>();  // BIOME  // BIOME
    public static final class_5321<class_2378<class_2975<?, ?>>> field_41239 = new class_5321<>();  // CONFIGURED_FEATURE  // CONFIGURED_FEATURE
    public static final class_5321<class_2378<class_3195>> field_41246 = new class_5321<>();  // STRUCTURE  // STRUCTURE
    public static final class_5321<class_2378<class_1761>> field_44688 = new class_5321<>();  // ITEM_GROUP  // ITEM_GROUP
    public static final class_5321<class_2378<class_1299<?>>> field_41266 = new class_5321<>();  // ENTITY_TYPE
}
