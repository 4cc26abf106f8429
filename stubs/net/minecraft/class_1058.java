// Stand-in for the game class class_1058 (client/texture/Sprite): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/texture/Sprite */
public class class_1058 {
    public class_1058() {  }
    public float method_4575() { return 0; }  // getMaxV
    public float method_4577() { return 0; }  // getMaxU
    public float method_4593() { return 0; }  // getMinV
    public float method_4594() { return 0; }  // getMinU
    public class_7764 method_45851() { return null; }  // getContents
    public class_2960 method_45852() { return null; }  // getAtlasId
}
