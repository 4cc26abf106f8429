// Stand-in for the game class class_1335 (entity/ai/control/MoveControl): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/control/MoveControl */
public class class_1335 {
    public class_1335() {  }
    public class_1335(class_1308 a0) {  }
    public float field_6368;  // forwardMovement
    public double field_6369;  // targetY
    public class_1308 field_6371;  // entity
    public double field_6372;  // speed
    public float field_6373;  // sidewaysMovement
    public class_1335.class_1336 field_6374;  // state
    public void method_6239(double a0, double a1, double a2, double a3) { }  // moveTo
    public void method_6240() { }  // tick
    public void method_6243(float a0, float a1) { }  // strafeTo
    /** entity/ai/control/MoveControl.State */
    public enum class_1336 {
        field_6376, field_6377, field_6378, field_6379;
    }
}
