// Stand-in for the game class class_1656 (entity/player/PlayerAbilities): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/player/PlayerAbilities */
public class class_1656 {
    public class_1656() {  }
    public boolean field_7477;  // creativeMode
    public boolean field_7479;  // flying
}
