// Stand-in for the game class class_1408 (entity/ai/pathing/EntityNavigation): only what the mod calls, for compiling and running without the game.
package net.minecraft;

import java.util.List;

/** entity/ai/pathing/EntityNavigation: a path goes straight to its target (no path finding); the mob's move control heads for it until it is there. */
public class class_1408 {
    /** Host side: the navigation of that mob. */
    public class_1408(class_1308 mob) { this.mob = mob; }
    private final class_1308 mob;
    private class_11 path;
    private double speed;
    public boolean method_6335(class_1297 a0, double a1) { return startForHost(method_6348(a0.method_24515(), 1), a1); }  // startMovingTo
    public boolean method_6337(double a0, double a1, double a2, double a3) { return startForHost(method_6348(class_2338.method_49637(a0, a1, a2), 1), a3); }  // startMovingTo
    private boolean startForHost(class_11 p, double s) { path = p; speed = s; return p != null; }
    public void method_6340() { path = null; }  // stop
    public class_11 method_6345() { return path; }  // getCurrentPath
    public class_11 method_6348(class_2338 a0, int a1) { return new class_11(List.of(a0.method_10062()), true); }  // findPathTo: one node, the target
    public void method_6354(boolean a0) { }  // setCanSwim
    public class_2338 method_6355() { return path == null ? null : path.method_31032(path.method_38() - 1); }  // getTargetPos
    public boolean method_6357() { return path == null || path.nextForHost() == null; }  // isIdle: no path, or it is walked
    public boolean method_31267() { return false; }  // isNearPathStartPos
    /**
     * Host side: tick, run by the mob after its goals. A node is reached once the mob stands within half a block of
     * its centre across the ground (the mob keeps its height: no physics); until the last is, the move control heads
     * for the next node.
     */
    public void tickForHost() {
        if (method_6357()) return;
        class_2338 n = path.nextForHost();
        double dx = n.method_10263() + 0.5 - mob.method_23317(), dz = n.method_10260() + 0.5 - mob.method_23321();
        if (dx * dx + dz * dz < 0.25) { path.advanceForHost(); if ((n = path.nextForHost()) == null) return; }
        mob.method_5962().method_6239(n.method_10263() + 0.5, n.method_10264(), n.method_10260() + 0.5, speed);
    }
}
