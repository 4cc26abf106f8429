// Stand-in for the game class class_1560 (entity/mob/EndermanEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/EndermanEntity */
public class class_1560 extends class_1588 implements class_5354 {
    public class_1560() {  }
    public class_1560(class_1299<? extends class_1560> a0, class_1937 a1) { super(a0, a1); }
}
