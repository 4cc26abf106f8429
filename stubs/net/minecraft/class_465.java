// Stand-in for the game class class_465 (client/gui/screen/ingame/HandledScreen): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gui/screen/ingame/HandledScreen */
public class class_465<T extends class_1703> extends class_437 implements class_3936<T> {
    public class_465() {  }
    public class_465(T a0, class_1661 a1, class_2561 a2) {  }
    public int field_2779;  // backgroundHeight
    public int field_2792;  // backgroundWidth
    public int field_25270;  // playerInventoryTitleY
    public void method_2380(class_332 a0, int a1, int a2) { }  // drawMouseoverTooltip
    protected boolean method_2381(double a0, double a1, int a2, int a3, int a4) { return false; }  // isClickOutsideBounds
    protected void method_2388(class_332 a0, int a1, int a2) { }  // drawForeground
    protected void method_2389(class_332 a0, float a1, int a2, int a3) { }  // drawBackground
    @Override public void method_25419() { if (field_22787 != null && field_22787.field_1724 != null) field_22787.field_1724.method_7346(); else super.method_25419(); }  // close: the player's menu closes, and with it the screen
}
