// Stand-in for the game class class_5629 (server/network/PlayerAssociatedNetworkHandler): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/network/PlayerAssociatedNetworkHandler */
public interface class_5629 {
    default void method_14364(class_2596 a0) { }  // sendPacket
    default class_3222 method_32311() { return null; }  // getPlayer
}
