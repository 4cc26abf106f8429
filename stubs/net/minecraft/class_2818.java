// Stand-in for the game class class_2818 (world/chunk/WorldChunk): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/chunk/WorldChunk */
public class class_2818 extends class_2791 {
    public class_2818() {  }
    public class_1937 method_12200() { return null; }  // getWorld
    public java.util.Map<class_2338, class_2586> method_12214() { return new java.util.HashMap<>(); }  // getBlockEntities
}
