// Stand-in for the game class class_4608 (client/render/OverlayTexture): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/OverlayTexture */
public class class_4608 {
    public class_4608() {  }
    public static final int field_21444 = 0;  // DEFAULT_UV
}
