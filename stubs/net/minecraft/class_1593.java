// Stand-in for the game class class_1593 (entity/mob/PhantomEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/PhantomEntity */
public class class_1593 extends class_1308 implements class_1569 {
    public class_1593() {  }
    public class_1593(class_1299<? extends class_1593> a0, class_1937 a1) { super(a0, a1); }
}
