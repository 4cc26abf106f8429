// Stand-in for the game class class_1059 (client/texture/SpriteAtlasTexture): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/texture/SpriteAtlasTexture */
public class class_1059 extends class_1044 {
    public class_1059() {  }
    public static final class_2960 field_5275 = null;  // BLOCK_ATLAS_TEXTURE
}
