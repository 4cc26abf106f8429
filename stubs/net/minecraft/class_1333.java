// Stand-in for the game class class_1333 (entity/ai/control/LookControl): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/control/LookControl */
public class class_1333 {
    public class_1333() {  }
    public class_1333(class_1308 a0) {  }
    public void method_6226(class_1297 a0, float a1, float a2) { }  // lookAt
    public void method_6230(double a0, double a1, double a2, float a3, float a4) { }  // lookAt
    public void method_19615(class_243 a0) { }  // lookAt
    public void method_20248(double a0, double a1, double a2) { }  // lookAt
}
