// Stand-in for the game class class_2404 (block/FluidBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/FluidBlock */
public class class_2404 extends class_2248 {
    /** Host side: the fluid this block holds. */
    public final class_3609 fluidForHost;
    public class_2404() { this(class_3612.field_15906); }
    public class_2404(class_3609 f) { fluidForHost = f; }
}
