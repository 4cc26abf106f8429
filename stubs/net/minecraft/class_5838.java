// Stand-in for the game class class_5838 (server/world/SleepManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/world/SleepManager */
public class class_5838 {
    public class_5838() {  }
    public static final int field_28866 = 0;  // total
    public boolean method_33813(int p, java.util.List<class_3222> l) { return false; }  // canResetTime
}
