// Stand-in for the game class class_3611 (fluid/Fluid): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** fluid/Fluid */
public class class_3611 {
    public class_3611() {  }
    /** Host side: the fluid tag this fluid is in (water or lava), null for the empty fluid. */
    public class_6862<class_3611> tagForHost;
    public boolean method_15780(class_3611 f) { return f == this; }  // matchesType
    private class_3610 lazy_method_15785;
    public class_3610 method_15785() { if (lazy_method_15785 == null) lazy_method_15785 = new class_3610(this, true); return lazy_method_15785; }  // getDefaultState
}
