// Stand-in for the game class class_1887 (enchantment/Enchantment): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** enchantment/Enchantment */
public class class_1887 {
    public class_1887() {  }
}
