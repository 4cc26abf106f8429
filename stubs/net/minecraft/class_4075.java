// Stand-in for the game class class_4075 (client/texture/SpriteAtlasHolder): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/texture/SpriteAtlasHolder */
public class class_4075 {
    public class_4075() {  }
    public class_1058 method_18667(class_2960 a0) { return null; }  // getSprite
}
