// Stand-in for the game class class_1723 (screen/PlayerScreenHandler): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** screen/PlayerScreenHandler */
public class class_1723 extends class_1703 {
    public class_1723() {  }
    public static final class_2960 field_21668 = null;  // BLOCK_ATLAS_TEXTURE
    public static final class_2960 field_21669 = null;  // EMPTY_HELMET_SLOT_TEXTURE
    public static final class_2960 field_21670 = null;  // EMPTY_CHESTPLATE_SLOT_TEXTURE
    public static final class_2960 field_21671 = null;  // EMPTY_LEGGINGS_SLOT_TEXTURE
    public static final class_2960 field_21672 = null;  // EMPTY_BOOTS_SLOT_TEXTURE
}
