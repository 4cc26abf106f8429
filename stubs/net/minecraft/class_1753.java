// Stand-in for the game class class_1753 (item/BowItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/BowItem */
public class class_1753 extends class_1811 {
    public class_1753() {  }
}
