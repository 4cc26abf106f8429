// Stand-in for the game class class_1738 (item/ArmorItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ArmorItem */
public class class_1738 extends class_1792 implements class_5151 {
    public class_1738() {  }
    public class_6880 method_7686() { return null; }  // getMaterial
    public int method_7687() { return 0; }  // getProtection
    public float method_26353() { return 0; }  // getToughness
}
