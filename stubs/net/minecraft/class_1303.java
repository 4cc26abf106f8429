// Stand-in for the game class class_1303 (entity/ExperienceOrbEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ExperienceOrbEntity */
public class class_1303 extends class_1297 {
    public class_1303() {  }
    public class_1303(class_1937 a0, double a1, double a2, double a3, int a4) {  }
    public int field_6159;  // amount
    public int method_5919() { return 0; }  // getExperienceAmount
}
