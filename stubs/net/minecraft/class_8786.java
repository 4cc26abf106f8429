// Stand-in for the game class class_8786 (recipe/RecipeEntry): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** recipe/RecipeEntry */
public class class_8786<T extends class_1860<?>> {
    public class_8786() {  }
    public class_1860 comp_1933;  // value
    public class_1860 comp_1933() { return comp_1933; }  // value
}
