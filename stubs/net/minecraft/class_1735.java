// Stand-in for the game class class_1735 (screen/slot/Slot): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** screen/slot/Slot */
public class class_1735 {
    public class_1735() {  }
    public class_1735(class_1263 a0, int a1, int a2, int a3) { field_7871 = a0; index = a1; }
    public class_1263 field_7871;  // inventory
    private int index;
    public void method_7668() { }  // markDirty
    public boolean method_7674(class_1657 a0) { return false; }  // canTakeItems
    public class_1799 method_7677() { return field_7871 == null ? class_1799.field_8037 : field_7871.method_5438(index); }  // getStack
    public com.mojang.datafixers.util.Pair<class_2960, class_2960> method_7679() { return null; }  // getBackgroundSprite
    public boolean method_7680(class_1799 a0) { return true; }  // canInsert
    public boolean method_7681() { return !method_7677().method_7960(); }  // hasStack
    public int method_34266() { return index; }  // getIndex
    public void method_53512(class_1799 a0) { if (field_7871 != null) field_7871.method_5447(index, a0); }  // setStack
}
