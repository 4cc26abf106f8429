// Stand-in for the game class class_1291 (entity/effect/StatusEffect): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/effect/StatusEffect */
public class class_1291 {
    public class_1291() {  }
    public boolean method_5561() { return false; }  // isInstant
    public boolean method_5573() { return false; }  // isBeneficial
    public class_4081 method_18792() { return null; }  // getCategory
}
