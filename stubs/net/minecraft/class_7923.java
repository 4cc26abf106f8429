// Stand-in for the game class class_7923 (registry/Registries): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/Registries */
public class class_7923 {
    public class_7923() {  }
    public static final class_2378<class_3414> field_41172 = new class_7922.Simple<>();  // SOUND_EVENT  // SOUND_EVENT
    public static final class_7922<class_2248> field_41175 = new class_7922.Simple<class_2248>().defaultedForHost("minecraft:air");  // BLOCK
    public static final class_7922<class_1299<?>> field_41177 = new class_7922.Simple<>();  // ENTITY_TYPE  // ENTITY_TYPE
    public static final class_7922<class_1792> field_41178 = new class_7922.Simple<class_1792>().defaultedForHost("minecraft:air");  // ITEM
    public static final class_2378<class_3917<?>> field_41187 = new class_7922.Simple<>();  // SCREEN_HANDLER  // SCREEN_HANDLER
    static {  // host side: the game's own entries that the mod looks up by id
        ((class_7922.Simple<class_2248>) field_41175).put(class_2960.method_60654("minecraft:air"), class_2246.field_10124);
        ((class_7922.Simple<class_2248>) field_41175).put(class_2960.method_60654("minecraft:stone"), class_2246.field_10340);
        ((class_7922.Simple<class_1792>) field_41178).put(class_2960.method_60654("minecraft:air"), class_1802.field_8162);
        ((class_7922.Simple<class_1792>) field_41178).put(class_2960.method_60654("minecraft:bread"), class_1802.field_8229);
        ((class_7922.Simple<class_1792>) field_41178).put(class_2960.method_60654("minecraft:apple"), class_1802.field_8279);
        ((class_7922.Simple<class_1792>) field_41178).put(class_2960.method_60654("minecraft:poppy"), class_1802.field_8880);
        ((class_7922.Simple<class_1792>) field_41178).put(class_2960.method_60654("minecraft:coal"), class_1802.field_8713);
        ((class_7922.Simple<class_1792>) field_41178).put(class_2960.method_60654("minecraft:wooden_pickaxe"), class_1802.field_8647);
        ((class_7922.Simple<class_1792>) field_41178).put(class_2960.method_60654("minecraft:stone_pickaxe"), class_1802.field_8387);
        ((class_7922.Simple<class_1792>) field_41178).put(class_2960.method_60654("minecraft:iron_pickaxe"), class_1802.field_8403);
        ((class_7922.Simple<class_1792>) field_41178).put(class_2960.method_60654("minecraft:diamond_pickaxe"), class_1802.field_8377);
        ((class_7922.Simple<class_1792>) field_41178).put(class_2960.method_60654("minecraft:netherite_pickaxe"), class_1802.field_22024);
    }
}
