// Stand-in for the game class class_1646 (entity/passive/VillagerEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/passive/VillagerEntity */
public class class_1646 extends class_1314 {
    public class_1646() {  }
    public class_1646(class_1299<? extends class_1646> a0, class_1937 a1) { super(a0, a1); }
}
