// Stand-in for the game class class_970 (client/render/entity/feature/ArmorFeatureRenderer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/entity/feature/ArmorFeatureRenderer */
public class class_970<T extends class_1309, M extends class_572<T>, A extends class_572<T>> extends class_3887<T, M> {
    public class_970() {  }
    public class_970(class_3883<T, M> a0, A a1, A a2, class_1092 a3) {  }
}
