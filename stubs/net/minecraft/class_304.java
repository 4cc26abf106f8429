// Stand-in for the game class class_304 (client/option/KeyBinding): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/option/KeyBinding */
public class class_304 {
    public boolean method_1417(int a0, int a1) { return false; }  // matchesKey
    public java.lang.String method_1428() { return ""; }  // getBoundKeyTranslationKey
    public class_3675.class_306 field_1655;  // boundKey
    private boolean pressed; private int times;
    public class_304(String name, class_3675.class_307 type, int code, String category) { field_1655 = new class_3675.class_306(); }
    public class_304() { }
    public boolean method_1434() { return pressed; }  // isPressed
    public boolean method_1436() { if (times == 0) return false; times--; return true; }  // wasPressed
    public void method_23481(boolean p) { pressed = p; if (p) times++; }  // setPressed
}
