// Stand-in for the game class class_1863 (recipe/RecipeManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** recipe/RecipeManager */
public class class_1863 {
    public class_1863() {  }
    public <I extends class_9695, T extends class_1860<I>> java.util.Optional<class_8786<T>> method_8132(class_3956<T> t, I in, class_1937 w) { return java.util.Optional.empty(); }  // getFirstMatch
}
