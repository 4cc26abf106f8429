// Stand-in for the game class class_2675 (network/packet/s2c/play/ParticleS2CPacket): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** network/packet/s2c/play/ParticleS2CPacket */
public class class_2675 implements class_2596<Object> {
    public class_2675() {  }
    public class_2675(class_2394 a0, boolean a1, double a2, double a3, double a4, float a5, float a6, float a7, float a8, int a9) {  }
}
