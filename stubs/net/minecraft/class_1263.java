// Stand-in for the game class class_1263 (inventory/Inventory): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** inventory/Inventory */
public interface class_1263 extends class_3829 {
    default int method_5439() { return 0; }  // size
    default boolean method_5442() { for (int i = 0; i < method_5439(); i++) if (!method_5438(i).method_7960()) return false; return true; }  // isEmpty
    default class_1799 method_5438(int i) { return class_1799.field_8037; }  // getStack
    default class_1799 method_5434(int i, int n) { class_1799 s = method_5438(i); if (s.method_7960()) return class_1799.field_8037; class_1799 r = s.method_7971(n); method_5431(); return r; }  // removeStack
    default class_1799 method_5441(int i) { class_1799 s = method_5438(i); method_5447(i, class_1799.field_8037); return s; }  // removeStack
    default void method_5447(int i, class_1799 s) { }  // setStack
    default int method_5444() { return 99; }  // getMaxCountPerStack
    default void method_5431() { }  // markDirty
    default boolean method_5443(class_1657 p) { return true; }  // canPlayerUse
    default boolean method_5437(int i, class_1799 s) { return true; }  // isValid
    default int method_18861(class_1792 item) { int n = 0; for (int i = 0; i < method_5439(); i++) if (method_5438(i).method_31574(item)) n += method_5438(i).method_7947(); return n; }  // count
    default void method_5435(class_1657 p) { }  // onOpen
    default void method_5432(class_1657 p) { }  // onClose
}
