// Stand-in for the game class class_1646 (entity/passive/VillagerEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/passive/VillagerEntity */
public class class_1646 extends class_1314 {
    public class_1646() {  }
}
