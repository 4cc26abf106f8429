// Stand-in for the game class class_4135 (entity/ai/goal/PrioritizedGoal): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/goal/PrioritizedGoal */
public class class_4135 extends class_1352 {
    public class_4135() {  }
    public boolean method_19056() { return false; }  // isRunning
    public int method_19057() { return 0; }  // getPriority
    public class_1352 method_19058() { return null; }  // getGoal
}
