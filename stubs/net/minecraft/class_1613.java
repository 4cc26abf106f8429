// Stand-in for the game class class_1613 (entity/mob/SkeletonEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/SkeletonEntity */
public class class_1613 extends class_1547 {
    public class_1613() {  }
    public class_1613(class_1299<? extends class_1613> a0, class_1937 a1) { super(a0, a1); }
}
