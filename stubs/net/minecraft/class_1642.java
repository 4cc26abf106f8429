// Stand-in for the game class class_1642 (entity/mob/ZombieEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/ZombieEntity */
public class class_1642 extends class_1588 {
    public class_1642() {  }
    public class_1642(class_1299<? extends class_1642> a0, class_1937 a1) { super(a0, a1); }
}
