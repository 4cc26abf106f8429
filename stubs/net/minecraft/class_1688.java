// Stand-in for the game class class_1688 (entity/vehicle/AbstractMinecartEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/vehicle/AbstractMinecartEntity */
public class class_1688 extends class_1297 {
    public class_1688() {  }
    public class_1688(class_1299<? extends class_1688> a0, class_1937 a1) { super(a0, a1); }
}
