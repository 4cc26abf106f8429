// Stand-in for the game class class_2636 (block/entity/MobSpawnerBlockEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/entity/MobSpawnerBlockEntity */
public class class_2636 extends class_2586 implements class_8959 {
    public class_2636() {  }
    public class_1917 method_11390() { return null; }  // getLogic
}
