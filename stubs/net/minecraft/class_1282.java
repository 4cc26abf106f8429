// Stand-in for the game class class_1282 (entity/damage/DamageSource): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/damage/DamageSource */
public class class_1282 {
    private final class_1297 source, attacker;
    public class_1282() { this(null, null); }
    /** The game's constructor without the damage type: the entity that dealt the blow directly and the one behind it. */
    public class_1282(class_1297 a0, class_1297 a1) { source = a0; attacker = a1; }
    public class_243 method_5510() { return source == null ? null : source.method_19538(); }  // getPosition: where the direct source stands
    public java.lang.String method_5525() { return ""; }  // getName
    public class_1297 method_5526() { return source; }  // getSource
    public class_1297 method_5529() { return attacker; }  // getAttacker
    public boolean method_48789(class_6862 a0) { return false; }  // isIn
    public boolean method_49708(class_5321 a0) { return false; }  // isOf
}
