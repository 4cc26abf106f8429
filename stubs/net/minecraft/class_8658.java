// Stand-in for the game class class_8658 (client/texture/GuiAtlasManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/texture/GuiAtlasManager */
public class class_8658 extends class_4075 {
    public class_8658() {  }
    public class_8690 method_52714(class_1058 a0) { return null; }  // getScaling
}
