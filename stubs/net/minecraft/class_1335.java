// Stand-in for the game class class_1335 (entity/ai/control/MoveControl): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/control/MoveControl */
public class class_1335 {
    public class_1335() {  }
    public class_1335(class_1308 a0) { field_6371 = a0; field_6374 = class_1336.field_6377; }
    private double targetX, targetZ;
    public float field_6368;  // forwardMovement
    public double field_6369;  // targetY
    public class_1308 field_6371;  // entity
    public double field_6372;  // speed
    public float field_6373;  // sidewaysMovement
    public class_1335.class_1336 field_6374;  // state
    public void method_6239(double a0, double a1, double a2, double a3) { targetX = a0; field_6369 = a1; targetZ = a2; field_6372 = a3; field_6374 = class_1336.field_6378; }  // moveTo
    /** tick: a move order turns the mob toward the target and sets its speed; otherwise it stands. */
    public void method_6240() {  // tick
        if (field_6371 == null) return;
        if (field_6374 == class_1336.field_6378) {
            field_6374 = class_1336.field_6377;
            double dx = targetX - field_6371.method_23317(), dz = targetZ - field_6371.method_23321();
            if (dx * dx + dz * dz < 2.5E-7) { field_6371.method_5930(0); return; }
            field_6371.method_36456((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
            field_6371.method_6125((float) (field_6372 * field_6371.method_45325(class_5134.field_23719)));
        } else if (field_6374 == class_1336.field_6376) {
            field_6374 = class_1336.field_6377;
            field_6371.method_6125((float) (field_6372 * field_6371.method_45325(class_5134.field_23719)));
            field_6371.method_5930(field_6368);
            field_6371.method_5938(field_6373);
        } else {
            field_6371.method_5930(0);
        }
    }
    public void method_6243(float a0, float a1) { field_6374 = class_1336.field_6376; field_6368 = a0; field_6373 = a1; field_6372 = 0.25; }  // strafeTo
    /** entity/ai/control/MoveControl.State */
    public enum class_1336 {
        field_6376, field_6377, field_6378, field_6379;
    }
}
