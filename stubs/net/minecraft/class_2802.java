// Stand-in for the game class class_2802 (world/chunk/ChunkManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/chunk/ChunkManager */
public class class_2802 {
    protected final class_1937 worldForHost;
    public class_2802(class_1937 w) { worldForHost = w; }
    public class_2802() { this(null); }
    public boolean method_12123(int x, int z) { return true; }  // isChunkLoaded
    public class_2818 method_21730(int x, int z) { return new class_2818(worldForHost, new class_1923(x, z)); }  // getWorldChunk
    public class_2818 method_12126(int x, int z, boolean create) { return method_21730(x, z); }  // getWorldChunk
}
