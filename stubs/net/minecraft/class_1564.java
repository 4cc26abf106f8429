// Stand-in for the game class class_1564 (entity/mob/EvokerEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/EvokerEntity */
public class class_1564 extends class_3763 {
    public class_1564() {  }
}
