// Stand-in for the game class class_1429 (entity/passive/AnimalEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/passive/AnimalEntity */
public class class_1429 extends class_1314 {
    public class_1429() {  }
    public class_1429(class_1299<? extends class_1429> a0, class_1937 a1) { super(a0, a1); }
}
