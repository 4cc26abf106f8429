// Stand-in for the game class class_1361 (entity/ai/goal/LookAtEntityGoal): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/goal/LookAtEntityGoal */
public class class_1361 extends class_1352 {
    public class_1361() {  }
    public class_1361(class_1308 a0, Class<? extends class_1309> a1, float a2, float a3, boolean a4) { field_6485 = a1; field_6482 = a2; field_6481 = a3; field_33761 = a4; }
    public class_1361(class_1308 a0, Class<? extends class_1309> a1, float a2) { this(a0, a1, a2, 0.02F, false); }
    public float field_6481;  // chance
    public float field_6482;  // range
    protected Class<? extends class_1309> field_6485;  // targetType
    public boolean field_33761;  // lookForward
}
