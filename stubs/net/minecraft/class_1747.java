// Stand-in for the game class class_1747 (item/BlockItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/BlockItem */
public class class_1747 extends class_1792 {
    /** place: the block goes into the context's cell if that can be replaced, one leaves the stack (not in creative) and the answer is SUCCESS; else FAIL. */
    public class_1269 method_7712(class_1750 a0) {
        class_2338 p = a0.method_8037();
        if (block == null || !a0.method_8045().method_8320(p).method_45474()) return class_1269.field_5814;
        a0.method_8045().method_8501(p, block.method_9564());
        if (a0.method_8036() == null || !a0.method_8036().method_31549().field_7477) a0.stackForHost.method_7934(1);
        return class_1269.field_5812;
    }
    private class_2248 block;
    public class_1747(class_2248 b, class_1792.class_1793 s) { super(s); block = b; }
    public class_2248 method_7711() { return block; }  // getBlock
    public class_1747() { this(null, new class_1792.class_1793()); }
}
