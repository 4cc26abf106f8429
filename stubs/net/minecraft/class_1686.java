// Stand-in for the game class class_1686 (entity/projectile/thrown/PotionEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/projectile/thrown/PotionEntity */
public class class_1686 extends class_1676 {
    public class_1686() {  }
}
