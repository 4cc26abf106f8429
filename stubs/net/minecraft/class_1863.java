// Stand-in for the game class class_1863 (recipe/RecipeManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** recipe/RecipeManager */
public class class_1863 {
    public class_1863() {  }
    /** getFirstMatch: only the game's planks-from-a-log recipe (one log alone in the grid gives 4 oak planks); nothing else matches. */
    public <I extends class_9695, T extends class_1860<I>> java.util.Optional<class_8786<T>> method_8132(class_3956<T> t, I in, class_1937 w) {
        if (!(in instanceof class_9694 c) || c.stacksForHost.size() != 1 || !c.stacksForHost.get(0).method_31573(class_3489.field_15539)) return java.util.Optional.empty();
        class_8786<T> r = new class_8786<>();
        r.comp_1933 = new class_1860<class_9694>() { public class_1799 method_8116(class_9695 a0, class_7225.class_7874 a1) { return new class_1799(class_1802.field_8118, 4); } };
        return java.util.Optional.of(r);
    }
}
