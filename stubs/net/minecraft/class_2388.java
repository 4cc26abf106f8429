// Stand-in for the game class class_2388 (particle/BlockStateParticleEffect): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** particle/BlockStateParticleEffect */
public class class_2388 implements class_2394 {
    public class_2388() {  }
    public class_2388(class_2396 a0, class_2680 a1) {  }
}
