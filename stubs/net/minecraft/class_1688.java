// Stand-in for the game class class_1688 (entity/vehicle/AbstractMinecartEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/vehicle/AbstractMinecartEntity */
public class class_1688 extends class_1297 {
    public class_1688() {  }
}
