// Stand-in for the game class class_1270 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public interface class_1270 {
    class_1703 createMenu(int syncId, class_1661 inventory, class_1657 player);
}
