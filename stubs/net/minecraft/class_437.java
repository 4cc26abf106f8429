// Stand-in for the game class class_437 (client/gui/screen/Screen): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gui/screen/Screen */
public class class_437 implements class_364, class_4068 {
    public class_437() {  }
    public class_437(class_2561 a0) { field_22785 = a0; }  // the screen with its title
    public class_2561 field_22785 = class_2561.method_43473();  // title
    public class_310 field_22787;  // client
    public int field_22789;  // width
    public int field_22790;  // height
    public class_327 field_22793;  // textRenderer
    public void method_25393() { }  // tick
    public void method_25410(class_310 a0, int a1, int a2) { }  // resize
    public void method_25419() { if (field_22787 != null) field_22787.method_1507(null); }  // close
    public void method_25420(class_332 a0, int a1, int a2, float a3) { }  // renderBackground
    public boolean method_25421() { return false; }  // shouldPause
    public boolean method_25422() { return true; }  // shouldCloseOnEsc
    protected void method_25426() { }  // init
    public void method_25432() { }  // removed
    public static boolean method_25441() { long w = class_310.method_1551().method_22683().method_4490(); return class_3675.method_15987(w, 341) || class_3675.method_15987(w, 345); }  // hasControlDown: left or right control
    public static boolean method_25442() { long w = class_310.method_1551().method_22683().method_4490(); return class_3675.method_15987(w, 340) || class_3675.method_15987(w, 344); }  // hasShiftDown: left or right shift
    public class_364 method_37063(class_364 a0) { return null; }  // addDrawableChild
    private class_364 focused;  // the child that key presses and typed characters go to
    public void method_48265(class_364 a0) { if (focused != null) focused.method_25365(false); focused = a0; a0.method_25365(true); }  // setInitialFocus
    public boolean method_25404(int a0, int a1, int a2) { if (a0 == 256 && method_25422()) { method_25419(); return true; } return focused != null && focused.method_25404(a0, a1, a2); }  // keyPressed: Esc closes when shouldCloseOnEsc, else to the focused child
    public boolean method_25400(char a0, int a1) { return focused != null && focused.method_25400(a0, a1); }  // charTyped: to the focused child
    public void method_49589() { }  // onDisplayed
    public void method_57735(class_332 a0) { }  // renderDarkening
}
