// Stand-in for the game class class_3887 (client/render/entity/feature/FeatureRenderer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/entity/feature/FeatureRenderer */
public class class_3887<T extends class_1297, M extends class_583<T>> {
    public class_3887() {  }
    public class_3887(class_3883<T, M> a0) {  }
    public void method_4199(class_4587 a0, class_4597 a1, int a2, class_1297 a3, float a4, float a5, float a6, float a7, float a8, float a9) { }  // render
    public class_583 method_17165() { return null; }  // getContextModel
}
