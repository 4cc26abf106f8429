// Stand-in for the game class class_1322 (entity/attribute/EntityAttributeModifier): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/attribute/EntityAttributeModifier */
public class class_1322 {
    public class_1322() {  }
    public class_1322(class_2960 a0, double a1, class_1322.class_1323 a2) {  }
    /** entity/attribute/EntityAttributeModifier.Operation */
    public enum class_1323 {
        field_6331;
    }
}
