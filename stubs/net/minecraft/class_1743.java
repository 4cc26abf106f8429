// Stand-in for the game class class_1743 (item/AxeItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/AxeItem */
public class class_1743 extends class_1766 {
    public class_1743() {  }
    public class_1743(class_1832 m) { super(m, () -> class_3481.field_33713); }  // fast on mineable/axe
}
