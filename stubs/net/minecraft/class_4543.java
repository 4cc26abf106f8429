// Stand-in for the game class class_4543 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_4543 {
    public class_4543() {  }
    /** world/biome/source/BiomeAccess.Storage */
    public interface class_4544 {
        default class_6880<class_1959> method_16359(int x, int y, int z) { return class_4538.BIOME_FOR_HOST; }  // getBiomeForNoiseGen: the one plains-like biome
    }
}
