// Stand-in for the game class class_922 (client/render/entity/LivingEntityRenderer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/entity/LivingEntityRenderer */
public class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> implements class_3883<T, M> {
    public class_922() {  }
    public class_922(class_5617.class_5618 a0, M a1, float a2) {  }
    public boolean method_4046(class_3887 a0) { return false; }  // addFeature
    protected void method_4058(T e, class_4587 m, float a, float b, float c, float d) { }  // setupTransforms
}
