// Stand-in for the game class class_1640 (entity/mob/WitchEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/WitchEntity */
public class class_1640 extends class_3763 implements class_1603 {
    public class_1640() {  }
}
