// Stand-in for the game class class_8109 (entity/damage/DamageSources): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/damage/DamageSources */
public class class_8109 {
    public class_8109() {  }
    /**
     * Each shared source is built on first call and then reused, named with no source or attacker;
     * the game's DamageSources takes the registry manager in its constructor and builds them
     * there.
     */
    private class_1282 lazy_method_48794;
    public class_1282 method_48794() { if (lazy_method_48794 == null) lazy_method_48794 = new class_1282("inFire", null, null); return lazy_method_48794; }  // inFire
    public class_1282 method_48812(class_1309 a0) { return new class_1282("mob", a0, a0); }  // mobAttack: the mob is both source and attacker
    private class_1282 lazy_method_48813;
    public class_1282 method_48813() { if (lazy_method_48813 == null) lazy_method_48813 = new class_1282("onFire", null, null); return lazy_method_48813; }  // onFire
    private class_1282 lazy_method_48817;
    public class_1282 method_48817() { if (lazy_method_48817 == null) lazy_method_48817 = new class_1282("lava", null, null); return lazy_method_48817; }  // lava
    private class_1282 lazy_method_48822;
    public class_1282 method_48822() { if (lazy_method_48822 == null) lazy_method_48822 = new class_1282("inWall", null, null); return lazy_method_48822; }  // inWall
    private class_1282 lazy_method_48824;
    public class_1282 method_48824() { if (lazy_method_48824 == null) lazy_method_48824 = new class_1282("drown", null, null); return lazy_method_48824; }  // drown
    private class_1282 lazy_method_48825;
    public class_1282 method_48825() { if (lazy_method_48825 == null) lazy_method_48825 = new class_1282("starve", null, null); return lazy_method_48825; }  // starve
    private class_1282 lazy_method_48827;
    public class_1282 method_48827() { if (lazy_method_48827 == null) lazy_method_48827 = new class_1282("fall", null, null); return lazy_method_48827; }  // fall
    private class_1282 lazy_method_48830;
    public class_1282 method_48830() { if (lazy_method_48830 == null) lazy_method_48830 = new class_1282("generic", null, null); return lazy_method_48830; }  // generic
}
