// Stand-in for the game class class_2401 (block/LeverBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/LeverBlock */
public class class_2401 extends class_2248 {
    public class_2401() {  }
    public void method_21846(class_2680 a0, class_1937 a1, class_2338 a2, class_1657 a3) { }  // togglePower
}
