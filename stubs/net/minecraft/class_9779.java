// Stand-in for the game class class_9779 (client/render/RenderTickCounter): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/RenderTickCounter */
public class class_9779 {
    public class_9779() {  }
    public float method_60637(boolean a0) { return 0; }  // getTickDelta
}
