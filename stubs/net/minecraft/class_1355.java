// Stand-in for the game class class_1355 (entity/ai/goal/GoalSelector): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/goal/GoalSelector */
public class class_1355 {
    public class_1355() {  }
    private final java.util.Set<class_4135> goals = new java.util.LinkedHashSet<>();
    public void method_6277(int a0, class_1352 a1) { goals.add(new class_4135(a0, a1)); }  // add
    public java.util.Set<class_4135> method_35115() { return goals; }  // getGoals
    /** tick, plainly (no control slots): running goals that should not go on stop, the others start when they can, the running ones tick. */
    public void method_6275() {
        java.util.List<class_4135> all = new java.util.ArrayList<>(goals);
        all.sort(java.util.Comparator.comparingInt(class_4135::method_19057));
        for (class_4135 g : all) if (g.method_19056() && !g.method_6266()) g.method_6270();
        for (class_4135 g : all) if (!g.method_19056() && g.method_6264()) g.method_6269();
        for (class_4135 g : all) if (g.method_19056()) g.method_6268();
    }
}
