// Stand-in for the game class class_1548 (entity/mob/CreeperEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/CreeperEntity */
public class class_1548 extends class_1588 {
    public class_1548() {  }
    public class_1548(class_1299<? extends class_1548> a0, class_1937 a1) { super(a0, a1); }
    public boolean method_7000() { return false; }  // isIgnited
    public float method_7003(float a0) { return 0; }  // getClientFuseTime
    public int method_7007() { return 0; }  // getFuseSpeed
}
