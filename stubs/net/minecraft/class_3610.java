// Stand-in for the game class class_3610 (fluid/FluidState): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** fluid/FluidState */
public class class_3610 extends class_2688<class_3611, class_3610> {
    private final class_3611 fluid;
    private final boolean still;
    public class_3610() { this(class_3612.field_15906, true); }
    /** Host side: a state of this fluid, still (a source) or flowing. */
    public class_3610(class_3611 f, boolean s) { fluid = f; still = s; }
    public class_243 method_15758(class_1922 a0, class_2338 a1) { return class_243.field_1353; }  // getVelocity
    public float method_15763(class_1922 a0, class_2338 a1) { return method_15769() ? 0 : still ? 0.8888889F : 0.5F; }  // getHeight
    public class_2680 method_15759() { return (fluid == class_3612.field_15910 ? class_2246.field_10382 : fluid == class_3612.field_15908 ? class_2246.field_10164 : class_2246.field_10124).method_9564(); }  // getBlockState: its fluid's block, air for none
    public boolean method_15767(class_6862 t) { return t != null && fluid.tagForHost == t; }  // isIn
    public boolean method_15769() { return fluid == class_3612.field_15906; }  // isEmpty
    public boolean method_15771() { return !method_15769() && still; }  // isStill
    public class_3611 method_15772() { return fluid; }  // getFluid
    public boolean method_39360(class_3611 f) { return fluid == f; }  // isOf
}
