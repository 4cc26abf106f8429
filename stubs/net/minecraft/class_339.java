// Stand-in for the game class class_339 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_339 implements class_4068, class_364, class_8021 {
    public class_339() {  }
    private boolean focused;
    public void method_25365(boolean a0) { focused = a0; }  // setFocused
    public boolean method_25370() { return focused; }  // isFocused
}
