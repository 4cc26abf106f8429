// Stand-in for the game class class_2673 (network/packet/s2c/play/WorldEventS2CPacket): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** network/packet/s2c/play/WorldEventS2CPacket */
public class class_2673 implements class_2596<Object> {
    public class_2673() {  }
    public class_2673(int a0, class_2338 a1, int a2, boolean a3) {  }
}
