// Stand-in for the game class class_1667 (entity/projectile/ArrowEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/projectile/ArrowEntity */
public class class_1667 extends class_1665 {
    public class_1667() {  }
    public class_1667(class_1299<? extends class_1667> a0, class_1937 a1) { super(a0, a1); }
}
