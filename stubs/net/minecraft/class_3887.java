// Stand-in for the game class class_3887 (client/render/entity/feature/FeatureRenderer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/entity/feature/FeatureRenderer */
public class class_3887<T extends class_1297, M extends class_583<T>> {
    public class_3887() {  }
    public class_3887(class_3883<T, M> a0) {  }
    public M method_17165() { return null; }  // getContextModel  // getContextModel
    public void method_4199(class_4587 pose, class_4597 buffers, int light, T e, float a, float b, float c, float d, float f, float g) { }  // render
}
