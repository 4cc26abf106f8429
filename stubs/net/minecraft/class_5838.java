// Stand-in for the game class class_5838 (server/world/SleepManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/world/SleepManager */
public class class_5838 {
    public class_5838() {  }
    public static final int field_28866 = 0;  // total
    public boolean method_33813(int p, java.util.List<class_3222> l) { long asleep = l.stream().filter(class_1309::method_6113).count(); return !l.isEmpty() && asleep >= Math.max(1, (int) Math.ceil(l.size() * p / 100.0)); }  // canResetTime: enough of the players asleep
}
