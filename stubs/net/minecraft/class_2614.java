// Stand-in for the game class class_2614 (block/entity/HopperBlockEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/entity/HopperBlockEntity */
public class class_2614 extends class_2586 implements class_1263 {
    public class_2614() {  }
    public static class_1799 method_11260(class_1263 a0, class_1263 a1, class_1799 a2, class_2350 a3) { return class_1799.field_8037; }  // transfer
}
