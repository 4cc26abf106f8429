// Stand-in for the game class class_1324 (entity/attribute/EntityAttributeInstance): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/attribute/EntityAttributeInstance */
public class class_1324 {
    public class_1324() {  }
    public void method_6192(double a0) { }  // setBaseValue
    public double method_6194() { return 0; }  // getValue
    public boolean method_6196(class_2960 a0) { return false; }  // hasModifier
    public boolean method_6200(class_2960 a0) { return false; }  // removeModifier
    public double method_6201() { return 0; }  // getBaseValue
    public void method_26835(class_1322 a0) { }  // addTemporaryModifier
}
