// Stand-in for the game class class_2398 (particle/ParticleTypes): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** particle/ParticleTypes */
public class class_2398 {
    public class_2398() {  }
    public static final class_2400 field_11211 = new class_2400();
    public static final class_2400 field_11214 = new class_2400();
    public static final class_2400 field_11217 = new class_2400();
    public static final class_2400 field_11227 = new class_2400();
    public static final class_2400 field_18306 = new class_2400();
}
