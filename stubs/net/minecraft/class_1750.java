// Stand-in for the game class class_1750 (item/ItemPlacementContext): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ItemPlacementContext */
public class class_1750 extends class_1838 {
    public class_1750() {  }
    public class_1750(class_1838 a0) { super(a0.method_8045(), a0.method_8036(), class_1268.field_5808, class_1799.field_8037, new class_3965(a0.method_17698(), a0.method_8038(), a0.method_8037(), false)); }  // the same use, as a placement
}
