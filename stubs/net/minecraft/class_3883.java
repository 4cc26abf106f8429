// Stand-in for the game class class_3883 (client/render/entity/feature/FeatureRendererContext): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/entity/feature/FeatureRendererContext */
public interface class_3883<T extends class_1297, M extends class_583<T>> {
    default class_2960 method_3931(T e) { return null; }  // getTexture  // getTexture
    default class_583 method_4038() { return null; }  // getModel
}
