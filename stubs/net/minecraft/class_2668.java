// Stand-in for the game class class_2668 (network/packet/s2c/play/GameStateChangeS2CPacket): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** network/packet/s2c/play/GameStateChangeS2CPacket */
public class class_2668 implements class_2596<Object> {
    public class_2668() {  }
    public class_2668(class_2668.class_5402 a0, float a1) {  }
    public static final class_2668.class_5402 field_25646 = new class_2668.class_5402();  // RAIN_STARTED
    public static final class_2668.class_5402 field_25647 = new class_2668.class_5402();  // RAIN_STOPPED
    public static final class_2668.class_5402 field_25652 = new class_2668.class_5402();  // RAIN_GRADIENT_CHANGED
    public static final class_2668.class_5402 field_25653 = new class_2668.class_5402();  // THUNDER_GRADIENT_CHANGED
    /** game type */
    public static class class_5402 {
        public class_5402() {  }
    }
}
