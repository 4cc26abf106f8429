// Stand-in for the game class class_8609 (server/network/ServerCommonNetworkHandler): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/network/ServerCommonNetworkHandler */
public class class_8609 {
    public class_8609() {  }
    public void method_14364(class_2596 a0) { }  // sendPacket
}
