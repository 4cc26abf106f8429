// Stand-in for the game class class_1589 (entity/mob/MagmaCubeEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/MagmaCubeEntity */
public class class_1589 extends class_1621 {
    public class_1589() {  }
}
