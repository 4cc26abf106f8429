// Stand-in for the game class class_5597 (client/render/entity/model/SinglePartEntityModel): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/entity/model/SinglePartEntityModel */
public class class_5597<E extends class_1297> extends class_583<E> {
    public class_5597() {  }
    public class_630 method_32008() { return null; }  // getPart
}
