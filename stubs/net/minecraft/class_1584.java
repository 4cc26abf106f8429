// Stand-in for the game class class_1584 (entity/mob/RavagerEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/RavagerEntity */
public class class_1584 extends class_3763 {
    public class_1584() {  }
}
