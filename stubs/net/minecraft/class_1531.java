// Stand-in for the game class class_1531 (entity/decoration/ArmorStandEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/decoration/ArmorStandEntity */
public class class_1531 extends class_1309 {
    public class_1531() {  }
    public class_1531(class_1299<? extends class_1531> a0, class_1937 a1) { super(a0, a1); }
}
