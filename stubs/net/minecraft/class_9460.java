// Stand-in for the game class class_9460 (entity/EquipmentHolder): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/EquipmentHolder */
public interface class_9460 {
    default void method_5673(class_1304 a0, class_1799 a1) { }  // equipStack
    default void method_5946(class_1304 a0, float a1) { }  // setEquipmentDropChance
    default class_1799 method_6118(class_1304 a0) { return class_1799.field_8037; }  // getEquippedStack
}
