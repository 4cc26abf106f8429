// Stand-in for the game class class_1394 (entity/ai/goal/WanderAroundFarGoal): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/goal/WanderAroundFarGoal */
public class class_1394 extends class_1352 {
    public class_1394() {  }
    public class_1394(class_1314 a0, double a1) {  }
}
