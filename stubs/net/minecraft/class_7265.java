// Stand-in for the game class class_7265 (entity/vehicle/VehicleInventory): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/vehicle/VehicleInventory */
public interface class_7265 extends class_1263 {
    default class_238 method_5829() { return null; }  // getBoundingBox
    default class_243 method_19538() { return null; }  // getPos
    default boolean method_31481() { return false; }  // isRemoved
    default class_1937 method_37908() { return null; }  // getWorld
    default class_5321 method_42276() { return null; }  // getLootTable
}
