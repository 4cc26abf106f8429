// Stand-in for the game class class_1547 (entity/mob/AbstractSkeletonEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/AbstractSkeletonEntity */
public class class_1547 extends class_1588 implements class_1603 {
    public class_1547() {  }
    public class_1547(class_1299<? extends class_1547> a0, class_1937 a1) { super(a0, a1); }
    public void method_6997() { }  // updateAttackType
}
