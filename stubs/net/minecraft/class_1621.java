// Stand-in for the game class class_1621 (entity/mob/SlimeEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/SlimeEntity */
public class class_1621 extends class_1308 implements class_1569 {
    public class_1621() {  }
    public int method_7152() { return 0; }  // getSize
}
