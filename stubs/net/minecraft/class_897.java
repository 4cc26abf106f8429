// Stand-in for the game class class_897 (client/render/entity/EntityRenderer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/entity/EntityRenderer */
public class class_897<T extends class_1297> {
    public class_897() {  }
    public class_897(class_5617.class_5618 a0) {  }
    public class_2960 method_3931(class_1297 a0) { return null; }  // getTexture
    public class_243 method_23169(class_1297 a0, float a1) { return null; }  // getPositionOffset
}
