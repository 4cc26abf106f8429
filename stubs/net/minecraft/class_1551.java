// Stand-in for the game class class_1551 (entity/mob/DrownedEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/DrownedEntity */
public class class_1551 extends class_1642 implements class_1603 {
    public class_1551() {  }
}
