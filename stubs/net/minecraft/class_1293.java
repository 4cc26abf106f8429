// Stand-in for the game class class_1293 (entity/effect/StatusEffectInstance): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/effect/StatusEffectInstance */
public class class_1293 implements Comparable<class_1293> {
    public class_1293() {  }
    public class_1293(class_6880<class_1291> a0, int a1, int a2, boolean a3, boolean a4, boolean a5) {  }
    public class_1293(class_6880<class_1291> a0, int a1, int a2, boolean a3, boolean a4) {  }
    public class_1293(class_6880<class_1291> a0, int a1) {  }
    public class_1293(class_6880<class_1291> a0, int a1, int a2) {  }
    public int method_5578() { return 0; }  // getAmplifier
    public class_6880<class_1291> method_5579() { return null; }  // getEffectType  // getEffectType
    public boolean method_5581() { return false; }  // shouldShowParticles
    public int method_5584() { return 0; }  // getDuration
    public boolean method_5591() { return false; }  // isAmbient
    public boolean method_5592() { return false; }  // shouldShowIcon
    public boolean method_48559() { return false; }  // isInfinite
    public int compareTo(class_1293 o) { return 0; }
}
