// Stand-in for the game class class_2304 (block/CraftingTableBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/CraftingTableBlock */
public class class_2304 extends class_2248 {
    public class_2304() {  }
}
