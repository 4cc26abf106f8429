// Stand-in for the game class class_1588 (entity/mob/HostileEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/HostileEntity */
public class class_1588 extends class_1314 implements class_1569 {
    public class_1588() {  }
    public class_1588(class_1299<? extends class_1588> a0, class_1937 a1) { super(a0, a1); }
}
