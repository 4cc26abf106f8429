// Stand-in for the game class class_3965 (util/hit/BlockHitResult): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/hit/BlockHitResult */
public class class_3965 extends class_239 {
    public class_3965() {  }
    private class_2338 pos;
    private class_2350 side;
    private boolean missed;
    public class_3965(class_243 a0, class_2350 a1, class_2338 a2, boolean a3) { super(a0); side = a1; pos = a2; }
    /** createMissed */
    public static class_3965 method_17778(class_243 a0, class_2350 a1, class_2338 a2) { class_3965 h = new class_3965(a0, a1, a2, false); h.missed = true; return h; }
    public class_239.class_240 method_17783() { return missed ? class_239.class_240.field_1333 : class_239.class_240.field_1332; }  // getType
    public class_2338 method_17777() { return pos; }  // getBlockPos
    public class_2350 method_17780() { return side; }  // getSide
}
