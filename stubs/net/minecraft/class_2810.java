// Stand-in for the game class class_2810 (world/StructureHolder): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/StructureHolder */
public interface class_2810 {
    default void method_12182(class_3195 a0, long a1) { }  // addStructureReference
    default void method_12184(class_3195 a0, class_3449 a1) { }  // setStructureStart
}
