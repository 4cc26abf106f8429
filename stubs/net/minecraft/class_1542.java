// Stand-in for the game class class_1542 (entity/ItemEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ItemEntity */
public class class_1542 extends class_1297 implements class_8046 {
    public class_1542() {  }
    public class_1542(class_1937 a0, double a1, double a2, double a3, class_1799 a4, double a5, double a6, double a7) { this(a0, a1, a2, a3, a4); }
    public class_1542(class_1937 a0, double a1, double a2, double a3, class_1799 a4) { setWorldForHost(a0); method_5814(a1, a2, a3); stack = a4; }  // the stack lying at that spot
    public class_1542(class_1299<? extends class_1542> a0, class_1937 a1) { super(a0, a1); }
    public int field_7204;  // itemAge
    private int pickupDelay;
    private class_1297 thrower;
    public boolean method_6977() { return pickupDelay > 0; }  // cannotPickup
    public class_1297 method_24921() { return thrower; }  // getOwner: who threw it
    /** tick: ages and counts the pickup delay down. */
    public void method_5773() { super.method_5773(); field_7204++; if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--; }
    private class_1799 stack = class_1799.field_8037;
    public void method_6979(class_1799 a0) { stack = a0; }  // setStack
    public void method_6981(class_1297 a0) { thrower = a0; }  // setThrower
    public void method_6982(int a0) { pickupDelay = a0; }  // setPickupDelay
    public class_1799 method_6983() { return stack; }  // getStack
    public int method_6985() { return field_7204; }  // getItemAge
}
