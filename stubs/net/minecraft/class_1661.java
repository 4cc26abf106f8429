// Stand-in for the game class class_1661 (entity/player/PlayerInventory): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/player/PlayerInventory */
public class class_1661 implements class_1263, class_1275 {
    public class_1661() {  }
    public int field_7545;  // selectedSlot
    public class_1657 field_7546;  // player
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);  // main  // main
    public boolean method_7394(class_1799 a0) { return false; }  // insertStack
    public void method_7398(class_1799 a0) { }  // offerOrDrop
}
