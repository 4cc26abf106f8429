// Stand-in for the game class class_1408 (entity/ai/pathing/EntityNavigation): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/pathing/EntityNavigation */
public class class_1408 {
    public class_1408() {  }
    public boolean method_6335(class_1297 a0, double a1) { return false; }  // startMovingTo
    public boolean method_6337(double a0, double a1, double a2, double a3) { return false; }  // startMovingTo
    public void method_6340() { }  // stop
    public class_11 method_6345() { return null; }  // getCurrentPath
    public class_11 method_6348(class_2338 a0, int a1) { return null; }  // findPathTo
    public void method_6354(boolean a0) { }  // setCanSwim
    public class_2338 method_6355() { return null; }  // getTargetPos
    public boolean method_6357() { return false; }  // isIdle
    public boolean method_31267() { return false; }  // isNearPathStartPos
}
