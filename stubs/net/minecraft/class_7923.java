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
}
