// Stand-in for the game class class_1720 (screen/AbstractFurnaceScreenHandler): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** screen/AbstractFurnaceScreenHandler */
public class class_1720 extends class_1703 {
    public class_1720() {  }
}
