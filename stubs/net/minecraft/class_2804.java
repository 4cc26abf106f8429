// Stand-in for the game class class_2804 (world/chunk/ChunkNibbleArray): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/chunk/ChunkNibbleArray */
public class class_2804 {
    public class_2804(byte[] a0) {  }
    public class_2804(int a0) {  }
    public class_2804() {  }
    public byte[] method_12137() { return null; }  // asByteArray
    public int method_12139(int a0, int a1, int a2) { return 0; }  // get
    public class_2804 method_12144() { return this; }  // copy
    public boolean method_51380() { return false; }  // isArrayUninitialized
}
