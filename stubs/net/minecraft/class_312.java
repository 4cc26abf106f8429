// Stand-in for the game class class_312 (client/Mouse): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/Mouse */
public class class_312 {
    public class_312() {  }
    public double method_1603() { return 0; }  // getX
    public double method_1604() { return 0; }  // getY
}
