// Stand-in for the game class class_1347 (entity/ai/goal/SwimGoal): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/goal/SwimGoal */
public class class_1347 extends class_1352 {
    public class_1347() {  }
    public class_1347(class_1308 a0) {  }
}
