// Stand-in for the game class class_1560 (entity/mob/EndermanEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/EndermanEntity */
public class class_1560 extends class_1588 implements class_5354 {
    public class_1560() {  }
}
