// Stand-in for the game class class_1376 (entity/ai/goal/LookAroundGoal): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/goal/LookAroundGoal */
public class class_1376 extends class_1352 {
    public class_1376() {  }
    public class_1376(class_1308 a0) {  }
}
