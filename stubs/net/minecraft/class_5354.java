// Stand-in for the game class class_5354 (entity/mob/Angerable): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/Angerable */
public interface class_5354 {
    default class_1309 method_5968() { return null; }  // getTarget
    default void method_5980(class_1309 a0) { }  // setTarget
    default void method_6015(class_1309 a0) { }  // setAttacker
    default class_1309 method_6065() { return null; }  // getAttacker
    default java.util.UUID method_29508() { return null; }  // getAngryAt
    default boolean method_29511() { return false; }  // hasAngerTime
    default void method_29513(java.util.UUID a0) { }  // setAngryAt
    default boolean method_29923(class_1937 a0) { return false; }  // isUniversallyAngry
}
