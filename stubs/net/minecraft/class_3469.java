// Stand-in for the game class class_3469 (stat/StatHandler): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** stat/StatHandler */
public class class_3469 {
    public class_3469() {  }
    public int method_15025(class_3445 a0) { return 0; }  // getStat
}
