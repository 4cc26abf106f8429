// Stand-in for the game class class_4174 (component/type/FoodComponent): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** component/type/FoodComponent */
public class class_4174 {
    public class_4174() {  }
    private int nutrition;
    public class_4174(int nutrition) { this.nutrition = nutrition; }
    public int comp_2491() { return nutrition; }  // nutrition
    public float comp_2494() { return 1.6f; }  // eatSeconds
    public java.util.List<class_4174.class_9423> comp_2495() { return java.util.List.of(); }  // effects
    /** component/type/FoodComponent.StatusEffectEntry */
    public static class class_9423 {
        public class_9423() {  }
        public class_1293 comp_2496() { return null; }  // effect
    }
}
