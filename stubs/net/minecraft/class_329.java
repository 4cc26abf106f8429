// Stand-in for the game class class_329 (client/gui/hud/InGameHud): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gui/hud/InGameHud */
public class class_329 {
    public class_329() {  }
    public class_1799 field_2031 = class_1799.field_8037;  // currentStack
    public int field_2040;  // heldItemTooltipFade
    public int field_2041;  // overlayRemaining
}
