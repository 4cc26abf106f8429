// Stand-in for the game class class_1628 (entity/mob/SpiderEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/SpiderEntity */
public class class_1628 extends class_1588 {
    public class_1628() {  }
    public class_1628(class_1299<? extends class_1628> a0, class_1937 a1) { super(a0, a1); }
}
