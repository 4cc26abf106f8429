// Stand-in for the game class class_1263 (inventory/Inventory): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** inventory/Inventory */
public interface class_1263 extends class_3829 {
    default void method_5431() { }  // markDirty
    default void method_5432(class_1657 a0) { }  // onClose
    default class_1799 method_5434(int a0, int a1) { return null; }  // removeStack
    default void method_5435(class_1657 a0) { }  // onOpen
    default boolean method_5437(int a0, class_1799 a1) { return false; }  // isValid
    default class_1799 method_5438(int a0) { return null; }  // getStack
    default int method_5439() { return 0; }  // size
    default class_1799 method_5441(int a0) { return null; }  // removeStack
    default boolean method_5442() { return false; }  // isEmpty
    default boolean method_5443(class_1657 a0) { return false; }  // canPlayerUse
    default int method_5444() { return 0; }  // getMaxCountPerStack
    default void method_5447(int a0, class_1799 a1) { }  // setStack
    default int method_18861(class_1792 a0) { return 0; }  // count
}
