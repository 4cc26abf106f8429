// Stand-in for the game class class_7529 (client/gui/widget/EditBoxWidget): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gui/widget/EditBoxWidget */
public class class_7529 extends class_339 {
    public class_7529() {  }
    public class_7529(class_327 a0, int a1, int a2, int a3, int a4, class_2561 a5, class_2561 a6) {  }
    private String text = "";
    private int max = Integer.MAX_VALUE;
    public void method_44400(java.lang.String a0) { text = a0.length() > max ? a0.substring(0, max) : a0; }  // setText: kept up to the max length
    public void method_44402(int a0) { max = a0; }  // setMaxLength
    public java.lang.String method_44405() { return text; }  // getText
    /** While focused, a typed character (not a control one) is added at the end, up to the max length. */
    @Override public boolean method_25400(char a0, int a1) { if (!method_25370() || Character.isISOControl(a0)) return false; if (text.length() < max) text += a0; return true; }  // charTyped
    /** While focused, Backspace (259) takes the last character off. */
    @Override public boolean method_25404(int a0, int a1, int a2) { if (!method_25370() || a0 != 259) return false; if (!text.isEmpty()) text = text.substring(0, text.length() - 1); return true; }  // keyPressed
}
