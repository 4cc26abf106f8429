// Stand-in for the game class class_9817 (entity/Leashable): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/Leashable */
public interface class_9817 {
    default boolean method_5931() { return false; }  // canBeLeashed
    default void method_5932(boolean a0, boolean a1) { }  // detachLeash
    default boolean method_60953() { return false; }  // isLeashed
}
