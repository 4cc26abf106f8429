// Stand-in for the game class class_2802 (world/chunk/ChunkManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/chunk/ChunkManager */
public class class_2802 {
    public class_2802() {  }
    public boolean method_12123(int a0, int a1) { return false; }  // isChunkLoaded
    public class_2818 method_12126(int a0, int a1, boolean a2) { return null; }  // getWorldChunk
    public class_2818 method_21730(int a0, int a1) { return null; }  // getWorldChunk
}
