// Stand-in for the game class class_2616 (network/packet/s2c/play/EntityAnimationS2CPacket): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** network/packet/s2c/play/EntityAnimationS2CPacket */
public class class_2616 implements class_2596<Object> {
    public class_2616() {  }
    public class_2616(class_1297 a0, int a1) {  }
}
