// Stand-in for the game class class_1282 (entity/damage/DamageSource): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/damage/DamageSource */
public class class_1282 {
    public class_1282() {  }
    public class_243 method_5510() { return null; }  // getPosition
    public java.lang.String method_5525() { return ""; }  // getName
    public class_1297 method_5526() { return null; }  // getSource
    public class_1297 method_5529() { return null; }  // getAttacker
    public boolean method_48789(class_6862 a0) { return false; }  // isIn
    public boolean method_49708(class_5321 a0) { return false; }  // isOf
}
