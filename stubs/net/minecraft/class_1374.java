// Stand-in for the game class class_1374 (entity/ai/goal/EscapeDangerGoal): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/goal/EscapeDangerGoal */
public class class_1374 extends class_1352 {
    public class_1374() {  }
    public class_1374(class_1314 a0, double a1) {  }
}
