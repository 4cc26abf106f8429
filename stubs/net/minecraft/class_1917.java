// Stand-in for the game class class_1917 (block/spawner/MobSpawnerLogic): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/spawner/MobSpawnerLogic */
public class class_1917 {
    public class_1917() {  }
    public class_2487 method_8272(class_2487 a0) { return null; }  // writeNbt
}
