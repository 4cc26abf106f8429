// Stand-in for the game class class_1810 (item/PickaxeItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/PickaxeItem */
public class class_1810 extends class_1766 {
    public class_1810() {  }
    public class_1810(class_1832 m) { super(m, () -> class_3481.field_33715); }  // fast on mineable/pickaxe
}
