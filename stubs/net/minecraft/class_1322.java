// Stand-in for the game class class_1322 (entity/attribute/EntityAttributeModifier): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/attribute/EntityAttributeModifier */
public class class_1322 {
    public class_1322() {  }
    private class_2960 id;
    private double value;
    public class_1322(class_2960 a0, double a1, class_1322.class_1323 a2) { id = a0; value = a1; }
    /** Host side: the modifier's id and amount. */
    public class_2960 idForHost() { return id; }
    public double valueForHost() { return value; }
    /** entity/attribute/EntityAttributeModifier.Operation */
    public enum class_1323 {
        field_6331;
    }
}
