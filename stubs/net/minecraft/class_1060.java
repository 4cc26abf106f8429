// Stand-in for the game class class_1060 (client/texture/TextureManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/texture/TextureManager */
public class class_1060 {
    public class_1060() {  }
    public class_1044 method_4619(class_2960 a0) { return null; }  // getTexture
}
