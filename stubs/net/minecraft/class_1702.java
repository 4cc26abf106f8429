// Stand-in for the game class class_1702 (entity/player/HungerManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/player/HungerManager */
public class class_1702 {
    public class_1702() {  }
    public void method_7580(int a0) { }  // setFoodLevel
    public int method_7586() { return 0; }  // getFoodLevel
}
