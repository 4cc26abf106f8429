// Stand-in for the game class class_490 (client/gui/screen/ingame/InventoryScreen): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gui/screen/ingame/InventoryScreen */
public class class_490 extends class_465<class_1723> {
    public class_490() {  }
    public static void method_2486(class_332 a0, int a1, int a2, int a3, int a4, int a5, float a6, float a7, float a8, class_1309 a9) { }  // drawEntity
    public static void method_48472(class_332 a0, float a1, float a2, float a3, org.joml.Vector3f a4, org.joml.Quaternionf a5, org.joml.Quaternionf a6, class_1309 a7) { }  // drawEntity
}
