// Stand-in for the game class class_1540 (entity/FallingBlockEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/FallingBlockEntity */
public class class_1540 extends class_1297 {
    public class_1540() {  }
    public class_2680 field_7188 = class_2246.field_10124.method_9564();  // block
    public class_2680 method_6962() { return class_2246.field_10124.method_9564(); }  // getBlockState
}
