// Stand-in for the game class class_1542 (entity/ItemEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ItemEntity */
public class class_1542 extends class_1297 implements class_8046 {
    public class_1542() {  }
    public class_1542(class_1937 a0, double a1, double a2, double a3, class_1799 a4, double a5, double a6, double a7) {  }
    public class_1542(class_1937 a0, double a1, double a2, double a3, class_1799 a4) {  }
    public class_1542(class_1299<? extends class_1542> a0, class_1937 a1) { super(a0, a1); }
    public int field_7204;  // itemAge
    public boolean method_6977() { return false; }  // cannotPickup
    public void method_6979(class_1799 a0) { }  // setStack
    public void method_6981(class_1297 a0) { }  // setThrower
    public void method_6982(int a0) { }  // setPickupDelay
    public class_1799 method_6983() { return class_1799.field_8037; }  // getStack
    public int method_6985() { return 0; }  // getItemAge
}
