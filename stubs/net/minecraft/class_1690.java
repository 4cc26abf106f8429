// Stand-in for the game class class_1690 (entity/vehicle/BoatEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/vehicle/BoatEntity */
public class class_1690 extends class_1297 {
    public class_1690() {  }
    public class_1690(class_1299<? extends class_1690> a0, class_1937 a1) { super(a0, a1); }
}
