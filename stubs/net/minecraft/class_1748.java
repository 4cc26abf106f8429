// Stand-in for the game class class_1748 (item/BedItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/BedItem */
public class class_1748 extends class_1747 {
    public class_1748() {  }
    public class_1748(class_2248 b, class_1792.class_1793 s) { super(b, s); }  // BedItem(block, settings)
}
