// Stand-in for the game class class_4048 (entity/EntityDimensions): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/EntityDimensions */
public class class_4048 {
    private final float w, h;
    public class_4048(float w, float h) { this.w = w; this.h = h; }
    public class_4048() { this(0.6f, 1.8f); }
    public float comp_2185() { return w; }  // width
    public float comp_2186() { return h; }  // height
}
