// Stand-in for the game class class_1400 (entity/ai/goal/ActiveTargetGoal): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/goal/ActiveTargetGoal */
public class class_1400<T extends class_1309> extends class_1405 {
    public class_1400() {  }
    public class_4051 field_6642;  // targetPredicate
    protected Class<T> field_6643;  // targetClass
    public class_1309 field_6644;  // targetEntity
    protected class_238 method_6321(double a0) { return null; }  // getSearchBox
    public void method_18415() { }  // findClosestTarget
}
