// Stand-in for the game class class_1604 (entity/mob/PillagerEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/PillagerEntity */
public class class_1604 extends class_3763 implements class_3745, class_1603 {
    public class_1604() {  }
}
