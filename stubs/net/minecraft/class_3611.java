// Stand-in for the game class class_3611 (fluid/Fluid): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** fluid/Fluid */
public class class_3611 {
    public class_3611() {  }
    public boolean method_15780(class_3611 a0) { return false; }  // matchesType
    private class_3610 lazy_method_15785;
    public class_3610 method_15785() { if (lazy_method_15785 == null) lazy_method_15785 = new class_3610(); return lazy_method_15785; }  // getDefaultState
}
