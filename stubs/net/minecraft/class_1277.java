// Stand-in for the game class class_1277 (inventory/SimpleInventory): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** inventory/SimpleInventory */
public class class_1277 implements class_1263 {
    public class_1277() {  }
    public class_1277(int a0) {  }
    public class_1799 method_5491(class_1799 a0) { return null; }  // addStack
    public void method_7659(class_2499 a0, class_7225.class_7874 a1) { }  // readNbtList
    public class_2499 method_7660(class_7225.class_7874 a0) { return null; }  // toNbtList
    public boolean method_27070(class_1799 a0) { return false; }  // canInsert
    public class_2371<class_1799> method_54454() { return class_2371.method_10213(0, class_1799.field_8037); }  // getHeldStacks  // getHeldStacks
}
