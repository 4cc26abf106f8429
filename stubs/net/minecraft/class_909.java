// Stand-in for the game class class_909 (client/render/entity/BipedEntityRenderer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/entity/BipedEntityRenderer */
public class class_909<T extends class_1308, M extends class_572<T>> extends class_922<T, M> {
    public class_909() {  }
    public class_909(class_5617.class_5618 a0, M a1, float a2) { super(a0, a1, a2); }
}
