// Stand-in for the game class class_3882 (client/render/entity/model/ModelWithHead): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/entity/model/ModelWithHead */
public interface class_3882 {
    default class_630 method_2838() { return null; }  // getHead
}
