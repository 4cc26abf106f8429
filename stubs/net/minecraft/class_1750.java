// Stand-in for the game class class_1750 (item/ItemPlacementContext): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ItemPlacementContext */
public class class_1750 extends class_1838 {
    public class_1750() {  }
    public class_1750(class_1838 a0) { super(a0.method_8045(), a0.method_8036(), a0.handForHost, a0.stackForHost, new class_3965(a0.method_17698(), a0.method_8038(), a0.method_8037(), false)); }  // the same use, as a placement
    /** getBlockPos: the clicked cell where it can be replaced, else the cell beside it on the clicked side. */
    @Override public class_2338 method_8037() { class_2338 p = super.method_8037(); return method_8045() != null && method_8045().method_8320(p).method_45474() ? p : p.method_10093(method_8038()); }
}
