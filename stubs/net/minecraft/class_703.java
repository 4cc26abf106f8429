// Stand-in for the game class class_703 (client/particle/Particle): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/particle/Particle */
public class class_703 {
    public class_703() {  }
    public class_638 field_3851;  // world
    public double field_3854;  // y
    public double field_3871;  // z
    public double field_3874;  // x
    public int method_3068(float a0) { return 0; }  // getBrightness
}
