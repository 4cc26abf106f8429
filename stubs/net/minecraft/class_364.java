// Stand-in for the game class class_364 (client/gui/Element): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gui/Element */
public interface class_364 {
    default boolean method_16803(int a0, int a1, int a2) { return false; }  // keyReleased
    default boolean method_25402(double a0, double a1, int a2) { return false; }  // mouseClicked
    default boolean method_25403(double a0, double a1, int a2, double a3, double a4) { return false; }  // mouseDragged
    default boolean method_25404(int a0, int a1, int a2) { return false; }  // keyPressed
    default boolean method_25406(double a0, double a1, int a2) { return false; }  // mouseReleased
    default boolean method_25400(char a0, int a1) { return false; }  // charTyped
    default void method_25365(boolean a0) { }  // setFocused
}
