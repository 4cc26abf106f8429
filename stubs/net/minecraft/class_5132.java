// Stand-in for the game class class_5132 (entity/attribute/DefaultAttributeContainer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/attribute/DefaultAttributeContainer */
public class class_5132 {
    public class_5132() {  }
    /** entity/attribute/DefaultAttributeContainer.Builder */
    public static class class_5133 {
        public class_5133() {  }
        private final java.util.Map<class_6880<?>, Double> values = new java.util.HashMap<>();
        public class_5132.class_5133 method_26867(class_6880 a0) { values.put(a0, class_5134.defaultForHost(a0)); return this; }  // add
        public class_5132.class_5133 method_26868(class_6880 a0, double a1) { values.put(a0, a1); return this; }  // add
        /** Host side: the base values added, by attribute. */
        public java.util.Map<class_6880<?>, Double> valuesForHost() { return values; }
    }
}
