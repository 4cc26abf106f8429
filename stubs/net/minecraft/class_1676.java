// Stand-in for the game class class_1676 (entity/projectile/ProjectileEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/projectile/ProjectileEntity */
public class class_1676 extends class_1297 implements class_8046 {
    public class_1676() {  }
    public class_1676(class_1299<? extends class_1676> a0, class_1937 a1) { super(a0, a1); }
    public void method_7432(class_1297 a0) { }  // setOwner
    public void method_7485(double a0, double a1, double a2, float a3, float a4) { }  // setVelocity
}
