// Stand-in for the game class class_1282 (entity/damage/DamageSource): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/damage/DamageSource */
public class class_1282 {
    private final String name;
    private final class_1297 source, attacker;
    public class_1282() { this("generic", null, null); }
    /** The game's constructor with its damage type's message id in place of the type: the entity that dealt the blow directly and the one behind it. */
    public class_1282(String a0, class_1297 a1, class_1297 a2) { name = a0; source = a1; attacker = a2; }
    public class_243 method_5510() { return source == null ? null : source.method_19538(); }  // getPosition: where the direct source stands
    public java.lang.String method_5525() { return name; }  // getName: the damage type's message id
    public class_1297 method_5526() { return source; }  // getSource
    public class_1297 method_5529() { return attacker; }  // getAttacker
    public boolean method_48789(class_6862 a0) { return false; }  // isIn
    public boolean method_49708(class_5321 a0) { return false; }  // isOf
}
