// Stand-in for the game class class_2423 (block/NetherPortalBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/NetherPortalBlock */
public class class_2423 extends class_2248 {
    public class_2423() {  }
    public static final class_2754<class_2350.class_2351> field_11310 = new class_2754<>("axis");  // AXIS
}
