// Stand-in for the game class class_2333 (block/EndPortalFrameBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/EndPortalFrameBlock */
public class class_2333 extends class_2248 {
    public class_2333() {  }
    public static final class_2746 field_10958 = new class_2746("eye");  // EYE
}
