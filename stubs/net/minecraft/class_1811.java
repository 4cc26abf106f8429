// Stand-in for the game class class_1811 (item/RangedWeaponItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/RangedWeaponItem */
public class class_1811 extends class_1792 {
    public class_1811() {  }
}
