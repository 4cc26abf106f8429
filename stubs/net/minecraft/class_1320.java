// Stand-in for the game class class_1320 (entity/attribute/EntityAttribute): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/attribute/EntityAttribute */
public class class_1320 {
    public class_1320() {  }
}
