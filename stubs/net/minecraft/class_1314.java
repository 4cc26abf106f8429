// Stand-in for the game class class_1314 (entity/mob/PathAwareEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/PathAwareEntity */
public class class_1314 extends class_1308 {
    public class_1314() {  }
    public class_1314(class_1299<? extends class_1314> a0, class_1937 a1) { super(a0, a1); }
}
