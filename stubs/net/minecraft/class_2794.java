// Stand-in for the game class class_2794 (world/gen/chunk/ChunkGenerator): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/gen/chunk/ChunkGenerator */
public class class_2794 {
    public class_2794() {  }
    public class_1966 method_12098() { return null; }  // getBiomeSource
    public com.mojang.datafixers.util.Pair<class_2338, class_6880<class_3195>> method_12103(class_3218 w, class_6885<class_3195> s, class_2338 p, int r, boolean b) { return null; }  // locateStructure
    public int method_16397(int a0, int a1, class_2902.class_2903 a2, class_5539 a3, class_7138 a4) { return 0; }  // getHeight
}
