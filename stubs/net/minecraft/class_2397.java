// Stand-in for the game class class_2397 (block/LeavesBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/LeavesBlock */
public class class_2397 extends class_2248 {
    public class_2397() {  }
    public static final class_2758 field_11199 = new class_2758("field_11199");  // DISTANCE
    public static final class_2746 field_11200 = new class_2746("field_11200");  // PERSISTENT
}
