// Stand-in for the game class class_2794 (world/gen/chunk/ChunkGenerator): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/gen/chunk/ChunkGenerator */
public class class_2794 {
    public class_2794() { this(0); }
    private final int bottom;
    private final class_2680[] layers;
    /** Host side: a flat generator, as the game's flat world has: these layers, bottom first, from y = bottom up. */
    public class_2794(int bottom, class_2680... layers) { this.bottom = bottom; this.layers = layers; }
    public class_1966 method_12098() { return null; }  // getBiomeSource
    public com.mojang.datafixers.util.Pair<class_2338, class_6880<class_3195>> method_12103(class_3218 w, class_6885<class_3195> s, class_2338 p, int r, boolean b) { return null; }  // locateStructure
    /** getHeight: a flat generator's is the same in every column, just above its top layer that is not air (every heightmap counts the start's solid layers); the world's bottom where it lays none. */
    public int method_16397(int x, int z, class_2902.class_2903 type, class_5539 view, class_7138 noise) {
        for (int i = layers.length - 1; i >= 0; i--) if (!layers[i].method_26215()) return bottom + i + 1;
        return view.method_31607();
    }
}
