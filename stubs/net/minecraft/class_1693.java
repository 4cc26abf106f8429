// Stand-in for the game class class_1693 (entity/vehicle/StorageMinecartEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/vehicle/StorageMinecartEntity */
public class class_1693 extends class_1688 implements class_7265 {
    public class_1693() {  }
    public class_1693(class_1299<? extends class_1693> a0, class_1937 a1) { super(a0, a1); }
    public class_238 method_5829() { return super.method_5829(); }
}
