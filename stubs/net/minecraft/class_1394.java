// Stand-in for the game class class_1394 (entity/ai/goal/WanderAroundFarGoal): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/**
 * entity/ai/goal/WanderAroundFarGoal: starts now and then (one chance in 120 a tick) with a spot FuzzyTargeting finds
 * 10 sideways and 7 up or down, walks there with the navigation at its speed, and goes on while the navigation is busy.
 */
public class class_1394 extends class_1352 {
    public class_1394() {  }
    public class_1394(class_1314 a0, double a1) { mob = a0; speed = a1; }
    private class_1314 mob;
    private double speed;
    private class_243 spot;
    @Override public boolean method_6264() { if (mob == null || mob.method_59922().method_43048(120) != 0) return false; spot = class_5534.method_31527(mob, 10, 7); return spot != null; }  // canStart
    @Override public boolean method_6266() { return !mob.method_5942().method_6357(); }  // shouldContinue
    @Override public void method_6269() { mob.method_5942().method_6337(spot.field_1352, spot.field_1351, spot.field_1350, speed); }  // start
    @Override public void method_6270() { mob.method_5942().method_6340(); }  // stop
}
