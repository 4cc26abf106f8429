// Stand-in for the game class class_1283 (entity/damage/DamageTracker): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/damage/DamageTracker */
public class class_1283 {
    public class_1283() {  }
    public class_2561 method_5548() { return class_2561.method_43473(); }  // getDeathMessage
}
