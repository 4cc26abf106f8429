// Stand-in for the game class class_9694 (recipe/input/CraftingRecipeInput): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** recipe/input/CraftingRecipeInput */
public class class_9694 implements class_9695 {
    public class_9694() {  }
    /** Host side: the grid's stacks, row by row. */
    public java.util.List<class_1799> stacksForHost = java.util.List.of();
    public static class_9694 method_59986(int w, int h, java.util.List<class_1799> l) { class_9694 c = new class_9694(); c.stacksForHost = l; return c; }  // create
}
