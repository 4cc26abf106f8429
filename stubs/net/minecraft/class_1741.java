// Stand-in for the game class class_1741 (item/ArmorMaterial): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ArmorMaterial */
public class class_1741 {
    public class_1741() {  }
}
