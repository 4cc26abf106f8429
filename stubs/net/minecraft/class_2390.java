// Stand-in for the game class class_2390 (particle/DustParticleEffect): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** particle/DustParticleEffect */
public class class_2390 implements class_2394 {
    public class_2390() {  }
    public class_2390(org.joml.Vector3f a0, float a1) {  }
    public static final class_2390 field_11188 = null;  // DEFAULT
}
