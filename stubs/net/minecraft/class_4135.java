// Stand-in for the game class class_4135 (entity/ai/goal/PrioritizedGoal): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/goal/PrioritizedGoal */
public class class_4135 extends class_1352 {
    public class_4135() {  }
    private int priority;
    private class_1352 goal;
    private boolean running;
    public class_4135(int p, class_1352 g) { priority = p; goal = g; }
    public boolean method_19056() { return running; }  // isRunning
    public int method_19057() { return priority; }  // getPriority
    public class_1352 method_19058() { return goal; }  // getGoal
    public boolean method_6264() { return goal.method_6264(); }  // canStart
    public boolean method_6266() { return goal.method_6266(); }  // shouldContinue
    public void method_6268() { goal.method_6268(); }  // tick
    public void method_6269() { running = true; goal.method_6269(); }  // start
    public void method_6270() { running = false; goal.method_6270(); }  // stop
}
