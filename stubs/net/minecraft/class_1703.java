// Stand-in for the game class class_1703 (screen/ScreenHandler): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** screen/ScreenHandler */
public class class_1703 {
    public class_1703() {  }
    public class_1703(class_3917<?> a0, int a1) { type = a0; }
    private class_3917<?> type;
    /** Host side: the menu's type (the game's getType), which picks the client's screen. */
    public class_3917<?> typeForHost() { return type; }
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();  // slots  // slots
    public void method_7593(int a0, int a1, class_1713 a2, class_1657 a3) { }  // onSlotClick
    public void method_7595(class_1657 a0) { }  // onClosed
    public boolean method_7597(class_1657 a0) { return false; }  // canUse
    public class_1799 method_7601(class_1657 a0, int a1) { return class_1799.field_8037; }  // quickMove
    public class_1735 method_7611(int a0) { return field_7761.get(a0); }  // getSlot
    public boolean method_7616(class_1799 a0, int a1, int a2, boolean a3) { return false; }  // insertItem
    public class_1735 method_7621(class_1735 a0) { field_7761.add(a0); return a0; }  // addSlot
    public void method_7623() { }  // sendContentUpdates
    public class_1799 method_34255() { return class_1799.field_8037; }  // getCursorStack
}
