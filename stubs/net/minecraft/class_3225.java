// Stand-in for the game class class_3225 (server/network/ServerPlayerInteractionManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/network/ServerPlayerInteractionManager */
public class class_3225 {
    public class_3225() {  }
    public class_1934 modeForHost = class_1934.field_9215;  // the player's game mode, survival at first
    public class_1934 method_14257() { return modeForHost; }  // getGameMode
}
