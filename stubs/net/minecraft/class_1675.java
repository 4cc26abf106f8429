// Stand-in for the game class class_1675 (entity/projectile/ProjectileUtil): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/projectile/ProjectileUtil */
public class class_1675 {
    public class_1675() {  }
    public static class_3966 method_18075(class_1297 e, class_243 a, class_243 b, class_238 box, java.util.function.Predicate<class_1297> p, double d) { return null; }  // raycast
    public static class_1665 method_18813(class_1309 a0, class_1799 a1, float a2, class_1799 a3) { return new class_1665(); }  // createArrowProjectile
}
