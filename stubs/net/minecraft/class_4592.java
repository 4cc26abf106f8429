// Stand-in for the game class class_4592 (client/render/entity/model/AnimalModel): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/entity/model/AnimalModel */
public class class_4592<E extends class_1297> extends class_583<E> {
    public class_4592() {  }
    protected Iterable<class_630> method_22946() { return new java.util.ArrayList<>(); }  // getHeadParts
}
