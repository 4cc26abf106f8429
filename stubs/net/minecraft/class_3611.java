// Stand-in for the game class class_3611 (fluid/Fluid): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** fluid/Fluid */
public class class_3611 {
    public class_3611() {  }
    public boolean method_15780(class_3611 a0) { return false; }  // matchesType
    public class_3610 method_15785() { return null; }  // getDefaultState
}
