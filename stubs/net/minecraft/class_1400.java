// Stand-in for the game class class_1400 (entity/ai/goal/ActiveTargetGoal): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/goal/ActiveTargetGoal */
public class class_1400<T extends class_1309> extends class_1405 {
    public class_1400() {  }
    public class_4051 field_6642;  // targetPredicate
    protected Class<T> field_6643;  // targetClass
    public class_1309 field_6644;  // targetEntity
    public class_1400(class_1308 a0, Class<T> a1, boolean a2) { super(a0, a2); field_6643 = a1; field_6642 = new class_4051(method_6326()); }
    protected class_238 method_6321(double a0) { return field_6660.method_5829().method_1009(a0, 4.0, a0); }  // getSearchBox
    public void method_18415() {  // findClosestTarget: the nearest player, or the nearest of the target class in the search box, that the predicate allows
        class_1937 w = field_6660.method_37908();
        double x = field_6660.method_23317(), y = field_6660.method_23320(), z = field_6660.method_23321();
        field_6644 = field_6643 == class_1657.class || field_6643 == class_3222.class ? w.method_18463(field_6642, field_6660, x, y, z)
                : w.method_18468(w.method_8390(field_6643, method_6321(method_6326()), e -> true), field_6642, field_6660, x, y, z);
    }
}
