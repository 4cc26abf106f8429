// Stand-in for the game class class_3956 (recipe/RecipeType): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** recipe/RecipeType */
public interface class_3956<T extends class_1860<?>> {
    class_3956<class_3955> field_17545 = null;
}
