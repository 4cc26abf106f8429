// Stand-in for the game class class_1632 (entity/mob/VindicatorEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/VindicatorEntity */
public class class_1632 extends class_3763 {
    public class_1632() {  }
}
