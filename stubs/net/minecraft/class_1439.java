// Stand-in for the game class class_1439 (entity/passive/IronGolemEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/passive/IronGolemEntity */
public class class_1439 extends class_1314 implements class_5354 {
    public class_1439() {  }
    public class_2561 method_5476() { return null; }
}
