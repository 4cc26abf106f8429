// Stand-in for the game class class_1087 (client/render/model/BakedModel): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/model/BakedModel */
public class class_1087 {
    public class_1087() {  }
}
