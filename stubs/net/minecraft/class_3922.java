// Stand-in for the game class class_3922 (block/CampfireBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/CampfireBlock */
public class class_3922 extends class_2248 implements class_2343 {
    public class_3922() {  }
    public static final class_2746 field_17352 = new class_2746("lit");  // LIT
}
