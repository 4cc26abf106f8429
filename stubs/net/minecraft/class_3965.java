// Stand-in for the game class class_3965 (util/hit/BlockHitResult): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/hit/BlockHitResult */
public class class_3965 extends class_239 {
    public class_3965() {  }
    public class_3965(class_243 a0, class_2350 a1, class_2338 a2, boolean a3) {  }
    public class_2338 method_17777() { return null; }  // getBlockPos
    public class_2350 method_17780() { return null; }  // getSide
}
