// Stand-in for the game class class_746 (client/network/ClientPlayerEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/network/ClientPlayerEntity */
public class class_746 extends class_1657 {
    public class_746() {  }
}
