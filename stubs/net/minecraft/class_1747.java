// Stand-in for the game class class_1747 (item/BlockItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/BlockItem */
public class class_1747 extends class_1792 {
    public class_1269 method_7712(class_1750 a0) { return null; }  // place
    private class_2248 block;
    public class_1747(class_2248 b, class_1792.class_1793 s) { super(s); block = b; }
    public class_2248 method_7711() { return block; }  // getBlock
    public class_1747() { this(null, new class_1792.class_1793()); }
}
