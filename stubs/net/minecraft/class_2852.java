// Stand-in for the game class class_2852 (world/ChunkSerializer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/ChunkSerializer */
public class class_2852 {
    public class_2852() {  }
    /** serialize: the chunk's compound; here only its position (xPos, zPos), since no blocks are saved to disk. */
    public static class_2487 method_12410(class_3218 a0, class_2791 a1) { class_2487 c = new class_2487(); if (a1 instanceof class_2818 w) { c.method_10569("xPos", w.method_12004().field_9181); c.method_10569("zPos", w.method_12004().field_9180); } return c; }
}
