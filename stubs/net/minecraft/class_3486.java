// Stand-in for the game class class_3486 (registry/tag/FluidTags): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/tag/FluidTags */
public class class_3486 {
    public class_3486() {  }
    public static final class_6862<class_3611> field_15517 = new class_6862<>();  // WATER
    public static final class_6862<class_3611> field_15518 = new class_6862<>();  // LAVA
}
