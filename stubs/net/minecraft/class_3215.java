// Stand-in for the game class class_3215 (server/world/ServerChunkManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/world/ServerChunkManager */
public class class_3215 extends class_2802 {
    public class_3215() {  }
    public class_2794 method_12129() { return null; }  // getChunkGenerator
    public <T> void method_17297(class_3230<T> t, class_1923 p, int r, T a) { }  // addTicket
    public <T> void method_17300(class_3230<T> t, class_1923 p, int r, T a) { }  // removeTicket
    public void method_18754(class_1297 a0, class_2596 a1) { }  // sendToOtherNearbyPlayers
    public class_7138 method_41248() { return null; }  // getNoiseConfig
}
