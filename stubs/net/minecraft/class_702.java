// Stand-in for the game class class_702 (client/particle/ParticleManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/particle/ParticleManager */
public class class_702 {
    public class_702() {  }
    public void method_3049(class_765 a0, class_4184 a1, float a2) { }  // renderParticles
}
