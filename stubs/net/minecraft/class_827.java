// Stand-in for the game class class_827 (client/render/block/entity/BlockEntityRenderer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/block/entity/BlockEntityRenderer */
public interface class_827<T extends class_2586> {
    default void method_3569(class_2586 a0, float a1, class_4587 a2, class_4597 a3, int a4, int a5) { }  // render
}
