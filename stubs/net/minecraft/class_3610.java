// Stand-in for the game class class_3610 (fluid/FluidState): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** fluid/FluidState */
public class class_3610 extends class_2688<class_3611, class_3610> {
    public class_3610() {  }
    public class_243 method_15758(class_1922 a0, class_2338 a1) { return null; }  // getVelocity
    public float method_15763(class_1922 a0, class_2338 a1) { return 0; }  // getHeight
    public boolean method_15767(class_6862 a0) { return false; }  // isIn
    public boolean method_15769() { return false; }  // isEmpty
    public boolean method_15771() { return false; }  // isStill
    public class_3611 method_15772() { return null; }  // getFluid
    public boolean method_39360(class_3611 a0) { return false; }  // isOf
}
