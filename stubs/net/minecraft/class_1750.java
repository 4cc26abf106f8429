// Stand-in for the game class class_1750 (item/ItemPlacementContext): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ItemPlacementContext */
public class class_1750 extends class_1838 {
    public class_1750() {  }
    public class_1750(class_1838 a0) {  }
}
