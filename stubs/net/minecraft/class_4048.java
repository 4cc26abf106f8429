// Stand-in for the game class class_4048 (entity/EntityDimensions): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/EntityDimensions */
public class class_4048 {
    public class_4048() {  }
    public float comp_2185() { return 0.6f; }  // width
    public float comp_2186() { return 1.8f; }  // height
}
