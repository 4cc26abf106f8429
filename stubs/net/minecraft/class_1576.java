// Stand-in for the game class class_1576 (entity/mob/HuskEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/HuskEntity */
public class class_1576 extends class_1642 {
    public class_1576() {  }
    public class_1576(class_1299<? extends class_1576> a0, class_1937 a1) { super(a0, a1); }
}
