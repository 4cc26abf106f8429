// Stand-in for the game class class_8109 (entity/damage/DamageSources): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/damage/DamageSources */
public class class_8109 {
    public class_8109() {  }
    public class_1282 method_48794() { return null; }  // inFire
    public class_1282 method_48812(class_1309 a0) { return null; }  // mobAttack
    public class_1282 method_48813() { return null; }  // onFire
    public class_1282 method_48817() { return null; }  // lava
    public class_1282 method_48822() { return null; }  // inWall
    public class_1282 method_48824() { return null; }  // drown
    public class_1282 method_48825() { return null; }  // starve
    public class_1282 method_48827() { return null; }  // fall
    public class_1282 method_48830() { return null; }  // generic
}
