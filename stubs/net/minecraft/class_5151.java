// Stand-in for the game class class_5151 (item/Equipment): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/Equipment */
public interface class_5151 {
    default class_1304 method_7685() { return null; }  // getSlotType
    static class_5151 method_48957(class_1799 a0) { return a0.method_7909() instanceof class_5151 e ? e : null; }  // fromStack: the stack's item when it is equipment
}
