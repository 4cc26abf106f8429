// Stand-in for the game class class_2852 (world/ChunkSerializer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/ChunkSerializer */
public class class_2852 {
    public class_2852() {  }
    public static class_2487 method_12410(class_3218 a0, class_2791 a1) { return null; }  // serialize
}
