// Stand-in for the game class class_1324 (entity/attribute/EntityAttributeInstance): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/attribute/EntityAttributeInstance */
public class class_1324 {
    public class_1324() {  }
    private double base;
    private final java.util.Map<class_2960, class_1322> modifiers = new java.util.LinkedHashMap<>();
    public class_1324(double base) { this.base = base; }
    public void method_6192(double a0) { base = a0; }  // setBaseValue
    public double method_6194() { double v = base; for (class_1322 m : modifiers.values()) v += m.valueForHost(); return v; }  // getValue (additive modifiers)
    public boolean method_6196(class_2960 a0) { return modifiers.containsKey(a0); }  // hasModifier
    public boolean method_6200(class_2960 a0) { return modifiers.remove(a0) != null; }  // removeModifier
    public double method_6201() { return base; }  // getBaseValue
    public void method_26835(class_1322 a0) { modifiers.put(a0.idForHost(), a0); }  // addTemporaryModifier
}
