// Stand-in for the game class class_3609 (fluid/FlowableFluid): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** fluid/FlowableFluid */
public class class_3609 extends class_3611 {
    public class_3609() {  }
    public class_3610 method_15729(boolean a0) { return new class_3610(); }  // getStill
}
