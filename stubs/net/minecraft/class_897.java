// Stand-in for the game class class_897 (client/render/entity/EntityRenderer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/entity/EntityRenderer */
public class class_897<T extends class_1297> {
    public class_897() {  }
    public class_897(class_5617.class_5618 a0) {  }
    public void method_4054(T e, float yaw, float delta, class_4587 m, class_4597 v, int light) { }  // render
    public class_243 method_23169(T e, float delta) { return class_243.field_1353; }  // getPositionOffset
    public class_2960 method_3931(T e) { return null; }  // getTexture
}
