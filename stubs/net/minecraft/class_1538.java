// Stand-in for the game class class_1538 (entity/LightningEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/LightningEntity */
public class class_1538 extends class_1297 {
    public class_1538() {  }
    public class_1538(class_1299<? extends class_1538> t, class_1937 w) { super(t, w); }
    public void method_29498(boolean a0) { }  // setCosmetic
    private int life = 3;  // host side: the ticks the flash lasts
    @Override public void method_5773() { super.method_5773(); if (--life <= 0) method_31472(); }  // tick: counts down its life, then goes
}
