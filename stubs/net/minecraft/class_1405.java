// Stand-in for the game class class_1405 (entity/ai/goal/TrackTargetGoal): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/goal/TrackTargetGoal */
public class class_1405 extends class_1352 {
    public class_1405() {  }
    public class_1405(class_1308 a0, boolean a1) { field_6660 = a0; }
    public class_1308 field_6660;  // mob
    public double method_6326() { return field_6660.method_45325(class_5134.field_23717); }  // getFollowRange
}
