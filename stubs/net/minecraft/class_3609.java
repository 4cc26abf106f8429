// Stand-in for the game class class_3609 (fluid/FlowableFluid): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** fluid/FlowableFluid */
public class class_3609 extends class_3611 {
    public class_3609() {  }
    private class_3610 flowingForHost;
    public class_3610 method_15729(boolean falling) { return method_15785(); }  // getStill
    /** Host side: the flowing (not still) state of this fluid. */
    public class_3610 flowingForHost() { if (flowingForHost == null) flowingForHost = new class_3610(this, false); return flowingForHost; }
}
