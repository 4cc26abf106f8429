// Stand-in for the game class class_1665 (entity/projectile/PersistentProjectileEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/projectile/PersistentProjectileEntity */
public class class_1665 extends class_1676 {
    public class_1665() {  }
    public class_1665(class_1299<? extends class_1665> a0, class_1937 a1) { super(a0, a1); }
    public class_1665.class_1666 field_7572;  // pickupType
    public void method_7438(double a0) { }  // setDamage
    /** entity/projectile/PersistentProjectileEntity.PickupPermission */
    public enum class_1666 {
        field_7593, field_7594;
    }
}
