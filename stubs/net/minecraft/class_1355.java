// Stand-in for the game class class_1355 (entity/ai/goal/GoalSelector): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/goal/GoalSelector */
public class class_1355 {
    public class_1355() {  }
    public void method_6277(int a0, class_1352 a1) { }  // add
    public java.util.Set<class_4135> method_35115() { return new java.util.LinkedHashSet<>(); }  // getGoals
}
