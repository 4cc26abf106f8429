// Stand-in for the game class class_4051 (entity/ai/TargetPredicate): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/TargetPredicate */
public class class_4051 {
    public class_4051() {  }
    private double maxDistance = -1;
    /** Host side: attackable targets within that distance of the tester (-1: any distance). */
    public class_4051(double max) { maxDistance = max; }
    public boolean method_18419(class_1309 tester, class_1309 target) { return target != null && target != tester && target.method_5805() && (maxDistance < 0 || tester == null || tester.method_5858(target) <= maxDistance * maxDistance); }  // test
}
